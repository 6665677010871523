/*
 * List adapter for FileItem rows, each showing an icon and the item's name, inflated from the
 * layout id given to the constructor. A new row gets a ViewHolder that caches its text and icon
 * views in the row's tag, and a recycled row reuses it. The icon is the H.264 icon when the item's
 * image name is exactly "h264_icon" and the folder icon otherwise. File rows are painted blue when
 * selected and white when not.
 */
package bellevio.com.atecsubsystem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**<pre>
 * Arrayadapter to hold folder item.
 * </pre>*/
/** @hide */
public class FileArrayAdapter extends ArrayAdapter<FileItem> {

    private final Context c;
    /**
     * Row layout resource inflated for each new row.
     */
    private int id;
    private final List<FileItem> items;

    public FileArrayAdapter(Context context, int textViewResourceId,
            List<FileItem> objects) {
        super(context, textViewResourceId, objects);
        c = context;
        id = textViewResourceId;
        items = objects;
    }

    @Override
    public FileItem getItem(int i)
    {
        // Reads the same list given to the superclass, so both see the same items.
        return items.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder viewHolder;

        if (v == null) {

            LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
                //Holder pattern implementation for list view
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) v.findViewById(R.id.folder_tv);
                viewHolder.img = (ImageView) v.findViewById(R.id.fd_Icon1);

                //Cache the holder in the v
                v.setTag(viewHolder);
                // Also stored under their own ids, so either view can be fetched from the row by
                // key.
                v.setTag(R.id.folder_tv, viewHolder.textView);
                v.setTag(R.id.fd_Icon1, viewHolder.img);
       }else{
                //Fetch the cached holder
                viewHolder = (ViewHolder) v.getTag();
        }
        //Remember the row position
        viewHolder.textView.setTag(position);
        final FileItem o = items.get(position);
        // A null item leaves the row showing what it last displayed.
        if (o != null && viewHolder!=null) {

            // This local shadows the layout field id and holds a drawable id.
            int id = R.drawable.folder_icon;

            if(o.getImage().equals("h264_icon")) {
                id = R.drawable.h264_icon; // file icon
            }
            Drawable image = c.getResources().getDrawable(id);

            if(viewHolder.img!=null){
                viewHolder.img.setImageDrawable(image);
            }
            if (viewHolder.textView != null) {
                viewHolder.textView.setText(o.getName());

                if(!o.isFolder()) {
                    if (o.isSelected() == true) {
                        viewHolder.textView.setBackgroundColor(Color.BLUE);
                        viewHolder.img.setBackgroundColor(Color.BLUE);
                    } else {
                        viewHolder.textView.setBackgroundColor(Color.WHITE);
                        viewHolder.img.setBackgroundColor(Color.WHITE);
                    }

                }
            }
        }
        return v;
    }
    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        protected ImageView img;
        protected TextView textView;
    }
}
