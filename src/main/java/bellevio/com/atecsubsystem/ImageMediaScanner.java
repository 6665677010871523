/*
 * Asks the Android media scanner to index one JPEG file: the constructor connects, the connection
 * callback scans the file, and the completion callback disconnects.
 */
package bellevio.com.atecsubsystem;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class ImageMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection m_media_scanner;
    private File m_file;

    public ImageMediaScanner(Context context , File f) {
        m_file = f;
        m_media_scanner = new MediaScannerConnection(context, this);
        m_media_scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // The scan is started here because the scanner accepts requests only once it is connected.
        m_media_scanner.scanFile(m_file.getAbsolutePath(), "image/jpeg");
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        m_media_scanner.disconnect();
    }


}
