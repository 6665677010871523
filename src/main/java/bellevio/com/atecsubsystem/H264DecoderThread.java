/*
 * Runs a background thread that takes frames from FrameReceiveQueue.m_videoQueue and decodes each
 * one through the native H264Decoder, using one of 64 decoder slots, into a shared RGB_565 pixel
 * buffer. It then posts a bitmap, a title object and a time label to the DeviceView handlers. The
 * slot is the frame's channel in single-device mode and the view position in multiple-device mode.
 * run() sets up every slot, loops until free() sets the stop flag, and then releases everything.
 * When the queue is empty the loop waits on this object's monitor until Notify_Wakeup notifies it.
 * m_msgFrameQueueCount throttles the loop: Refresh methods raise it and decreaseMsgFrameCount
 * lowers it, and above 5 frames are dropped until a key frame.
 */
package bellevio.com.atecsubsystem;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;


@SuppressWarnings("WeakerAccess")
class H264DecoderThread extends Thread{

    /**
     * Number of decoder slots and the length of every per-slot array; frames whose channel falls
     * outside 0..63 are skipped before any array is indexed.
     */
    private static final int MAX_CH = 64;
    private static final int MAX_VW = 64;


    /**
     * Largest pixel count a decoded frame may have; m_pixel is sized at two bytes per pixel, so
     * the default 480000 gives a 960000-byte buffer. The field is static, so a larger value set by
     * the constructor carries over to later instances.
     */
    private static int MAX_FRAME_PIXEL = 480000;              //H.264 生成圖片大小

    /**
     * Set to true under UPDATE_FRAME_LOCK when a frame decodes but is not posted through either
     * Refresh method.
     */
    static volatile boolean updateframe = true;
    static final ReentrantLock UPDATE_FRAME_LOCK = new ReentrantLock();
    static final ReentrantLock notify_LOCK = new ReentrantLock();
    /**
     * Guards every read and write of m_msgFrameQueueCount, which the decoder thread and
     * decreaseMsgFrameCount's caller both touch.
     */
    static final ReentrantLock msgFrameQueue_LOCK = new ReentrantLock();


    /**
     * Decoder output in RGB_565 layout; allocated in run() and overwritten by each decode.
     */
    private byte[] m_pixel = null;
    /**
     * Wraps m_pixel so bitmaps can copy straight from the decoder output.
     */
    private ByteBuffer m_buffer; // map to screen
    /**
     * Per-slot sizes start at 1x1 and are replaced by the decoder's reported output size after a
     * successful decode, so bitmaps are created at the decoded size.
     */
    private int[] m_give_width = null; // 分配給 decoder 的初始寬度
    private int[] m_give_height = null; // 分配給 decoder 的初始高度
    private int[] m_out_width = null;//real width in decoder, SHOULD be set as int on decoder JNI, cause JAVA does not support for return multi-variables
    private int[] m_out_height = null;// real height in decoder, SHOULD be set as int on decoder JNI
    /**
     * Per-slot encode size, video format and encoding standard from the last accepted frame; a
     * frame that differs in any of them reinitializes that slot's decoder.
     */
    private byte[] m_byEncSize = null;
    private byte[] m_byEncStandard = null; //m_byEncStandard need to set to init decoder
    Message_H.VideoFormat[] m_videoFormat = null;
    /**
     * Frames posted to frameUpdateHandler but not yet acknowledged through decreaseMsgFrameCount.
     */
    private int m_msgFrameQueueCount = 0;
    /**
     * Per-slot flag: while set, non-key frames for that slot are dropped.
     */
    private boolean [] m_need_wait_next_key_frame = null;
    /**
     * Mode of the last frame that got past the drop checks; a change clears every slot's key-frame
     * wait.
     */
    private boolean m_last_multiple = false;
    private boolean m_is_multiple= false;
    /**
     * Cleared by ResetAllChannel_Decoder.
     */
    boolean needDecoderReset = false;
    /**
     * Checked at the top of each loop pass in run(); once true the loop ends and all decoders are
     * released.
     */
    volatile boolean m_h264_stopRequested;
    /**
     * While true, Refresh and Refresh_MultipleDevice post nothing, though decoding continues.
     */
    volatile boolean m_h264_stopUpdated;
    private DeviceView m_view;

    /**
     * Fills each slot with the defaults standard 0x10, size 0xFF, format null and 1x1 dimensions.
     * Any first frame whose values differ from these triggers a decoder reinit for its slot.
     */
    public H264DecoderThread(DeviceView view){

        m_videoFormat = new Message_H.VideoFormat[MAX_CH];
        m_byEncSize = new byte[MAX_CH];

        m_give_height = new int[MAX_CH];
        m_give_width = new int[MAX_CH];

        m_out_height = new int[1];
        m_out_width = new int[1]; //real width in decoder, SHOULD be set as int on decoder JNI

        m_byEncStandard = new byte[MAX_CH];

        for (int i=0;i<MAX_CH;i++) {
            m_byEncStandard[i] = 0x10;

            m_byEncSize[i] = (byte) 0xFF;
            m_give_height[i] = 1;
            m_give_width[i] = 1;
        }

        m_out_width[0] = 0;
        m_out_height[0] = 0;

        m_h264_stopRequested = false;
        m_h264_stopUpdated = false;
        m_view = view;


        // The limit only grows, to the screen area capped at 1920*1080 = 2073600. For example, a
        // 1280x800 screen (1024000 pixels) raises it to 1024000, while 2560x1600 is capped at
        // 2073600.
        if (ActivityCommonAction.DM_WIDTH * ActivityCommonAction.DM_HEIGHT > MAX_FRAME_PIXEL)
        {
            if (ActivityCommonAction.DM_WIDTH * ActivityCommonAction.DM_HEIGHT > 1920*1080)
                MAX_FRAME_PIXEL = 1920*1080;
            else
                MAX_FRAME_PIXEL = ActivityCommonAction.DM_WIDTH * ActivityCommonAction.DM_HEIGHT;
        }

    }

    //CAUTION: m_CH_H264DecoderThread.free only set value is true, if you want to set false, remember to new one H264DecoderThread
    public void free()
    {
        // The flag is set before the wakeup so a thread blocked in wait() sees it when the loop
        // condition is re-checked.
        m_h264_stopRequested = true;

        Notify_Wakeup();
    }

    public void stopUpdate()
    {
        m_h264_stopUpdated = true;
    }

    public void startUpdate()
    {
        m_h264_stopUpdated = false;
    }


    public boolean is_stopUpdate()
    {
        return m_h264_stopUpdated;
    }

    /**
     * Copies the current decoder output into a new bitmap sized by the slot at channel_position.
     * It then posts the title (what 2) and image (what 1) with arg1 = channel and arg2 = position,
     * and the time label (what 0) with arg1 = time. The copy is taken now because the next decode
     * overwrites m_pixel.
     */
    public void Refresh_MultipleDevice(int channel_num, int time, String CamName, String DevName, int channel_position)   {


        if(!m_h264_stopUpdated) {

            // copyPixelsFromBuffer reads from the buffer's current position and advances it, so
            // the buffer is rewound before every copy.
            m_buffer.position(0);


            FrameImgObj temp_frame_obj = new FrameImgObj();
            FrameCamTitleInfo sending_obj = new FrameCamTitleInfo();

            temp_frame_obj.m_devName = DevName;
            // RGB_565 uses two bytes per pixel, matching the layout the decoder writes into
            // m_pixel; the bitmap reads width*height*2 bytes.
            temp_frame_obj.m_img = Bitmap.createBitmap(m_give_width[channel_position], m_give_height[channel_position], Bitmap.Config.RGB_565);
            temp_frame_obj.m_img.copyPixelsFromBuffer(m_buffer);


            sending_obj.m_devName = DevName;
            sending_obj.m_camName = CamName;

            // The count is raised before the messages are sent, so run() sees the pending frame on
            // its next throttle check.
            msgFrameQueue_LOCK.lock();
            m_msgFrameQueueCount++;
            msgFrameQueue_LOCK.unlock();
            // message 2: title, 1: image, 0: time label
            m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(2, channel_num, channel_position, sending_obj));
            m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(1, channel_num, channel_position, temp_frame_obj));
            m_view.labelTimerHandler.sendMessage(m_view.labelTimerHandler.obtainMessage(0, time, channel_position, DevName));

        }

    }

    /**
     * Single-device version of Refresh_MultipleDevice: the slot is channel_num, arg2 is 0 for the
     * title and image messages, and the time label carries channel_num as arg2.
     */
    public void Refresh(int channel_num, int time, String CamName, String DevName) {

        if(!m_h264_stopUpdated) {
            m_buffer.position(0);
            FrameCamTitleInfo temp_title_obj = new FrameCamTitleInfo();
            temp_title_obj.m_devName = DevName;
            temp_title_obj.m_camName = CamName;

            FrameImgObj temp_frame_obj = new FrameImgObj();
            temp_frame_obj.m_devName = DevName;
            temp_frame_obj.m_img = Bitmap.createBitmap(m_give_width[channel_num], m_give_height[channel_num], Bitmap.Config.RGB_565);
            temp_frame_obj.m_img.copyPixelsFromBuffer(m_buffer);

            msgFrameQueue_LOCK.lock();
            m_msgFrameQueueCount++;
            msgFrameQueue_LOCK.unlock();
            // message 2: title, 1: image, 0: time label
            m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(2, channel_num, 0, temp_title_obj));
            m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(1, channel_num, 0, temp_frame_obj));
            m_view.labelTimerHandler.sendMessage(m_view.labelTimerHandler.obtainMessage(0, time, channel_num, DevName));

        }


    }


    /**
     * Synchronized because wait() needs this monitor. The monitor is held for the whole loop, so
     * the synchronized Notify_Wakeup and Wait block until run() releases it inside wait().
     */
    public synchronized void run() {

        Frame temp_frame;
        String DevName;
        String Camname;
        int set_CH;
        byte FrameType; //1: Key Frame
        boolean isDecoderNal = false;
        boolean is_h265;
        boolean lastMDto1DState = false;
        // Keeps the last searched value between frames; only refreshed in multiple-device live
        // view.
        int position = 0; // position : decoded position in m_multipleView , decoding channel information
        int set_time;
        // Counts decoder reinits made while switching from multiple-device to single-device view;
        // reset to 0 by each multiple-device live frame.
        int DeInitCount=0;
        int AfterDecodeStatus = 0;

        System.gc();

        // Two bytes per RGB_565 pixel, for example 1024000 pixels gives 2048000 bytes.
        m_pixel = new byte[MAX_FRAME_PIXEL*2];
        m_buffer = ByteBuffer.wrap(m_pixel);


        // Clears the queue before the decoders exist so decoding starts from fresh frames.
        DropFrames(); // To clear all H264 data

        // Global Init must come before any per-slot InitDecoder; each slot starts at its current
        // size, 1x1 for a new instance.
        H264Decoder.Init();
        m_need_wait_next_key_frame = new boolean[MAX_CH];
        for(int i = 0; i< MAX_CH; i++) {
            H264Decoder.InitDecoder(m_give_width[i], m_give_height[i],i);
            m_need_wait_next_key_frame[i] = false;
            Log.i("Size", "Initialize Channel = " + i + ", Width = " + m_give_width[i] + ", Height = " + m_give_height[i]);
        }

        Log.i("H264Decoder", "=== H264Decoder run === FrameReceiveQueue.m_videoQueue.size()=" + FrameReceiveQueue.m_videoQueue.size());
        while(!m_h264_stopRequested) {

				try {
                    // With an empty queue the thread waits, and the continue re-checks the stop
                    // flag after each wakeup; an interrupt is caught below and the loop carries
                    // on.
                    if (FrameReceiveQueue.m_videoQueue.size() > 0) {
                        temp_frame = FrameReceiveQueue.m_videoQueue.take();
                    } else
                        {
                            this.wait();
                            continue;
                        }

                    set_CH = temp_frame.m_ch;
                    set_time = temp_frame.m_nowTime;
                    Camname = temp_frame.m_camName;
                    // 0x11 selects H.265; any other standard value is decoded as H.264.
                    is_h265 = (temp_frame.m_byEnc_std == 0x11);
                    DevName = temp_frame.m_devName;
                    FrameType = temp_frame.m_byFrameType;

                    if (set_CH < 0 || set_CH >= MAX_CH)     //MAX_CH=64
                        continue;

                    // Read for every frame so a mode switch in DeviceView takes effect on the next
                    // frame.
                    m_is_multiple = DeviceView.isMultipleDevice; // Is multiple or Single ?

                    // In multiple-device live view the slot is the on-screen position of this
                    // device and channel; frames with no position (negative) are dropped.
                    if(m_is_multiple && m_view.isLocalPB == false){
                        position = m_view.searchPosition(DevName, set_CH);
                        if(position < 0)
                            continue;
                    }

                    if(m_last_multiple != m_is_multiple){
                        for( int j = 0; j < MAX_CH; j++)
                            m_need_wait_next_key_frame[j] = false;
                    }


                    //if too much H264 data in queue, just skip until I-frame
                    msgFrameQueue_LOCK.lock();
                    // More than 5 unacknowledged frames (6 or more) drops this frame and makes its
                    // slot wait for the next key frame, so decoding resumes from a key frame. The
                    // lock is released on this path before continue.
                    if (m_msgFrameQueueCount > 5) {
                        if(m_is_multiple)
                            m_need_wait_next_key_frame[position] = true;
                        else
                            m_need_wait_next_key_frame[set_CH] = true;
                        this.sleep(0);
                        msgFrameQueue_LOCK.unlock();
                        continue;
                    }
                    msgFrameQueue_LOCK.unlock();

                    // A waiting slot drops every frame whose type is not 1; the first key frame
                    // clears the wait and is decoded.
                    if((!m_is_multiple && m_need_wait_next_key_frame[set_CH]) || (m_is_multiple && m_need_wait_next_key_frame[position])) {
                        if (FrameType != 1) {
                            this.sleep(0);
                            continue;
                        }
                        else {
                            if(m_is_multiple)
                                m_need_wait_next_key_frame[position] = false;
                            else
                                m_need_wait_next_key_frame[set_CH] = false;
                        }
                    }

                    // Only reached by frames that pass the drop checks, so the mode-change reset
                    // above repeats until one does.
                    m_last_multiple = m_is_multiple;

                    // When stopUpdateView is true the frame is consumed without being decoded.
                    if(m_view.stopUpdateView == false){
                        if(m_is_multiple && m_view.isLocalPB == false) {
                            if( position != -1) {

                                // Any change in encode size, video format (compared by reference)
                                // or encoding standard reinitializes the slot at its current size
                                // and stores the new values.
                                if ((temp_frame.m_byEncSize != m_byEncSize[position]) || (temp_frame.m_videoFormat != m_videoFormat[position]) || (temp_frame.m_byEnc_std != m_byEncStandard[position])) {
                                    H264Decoder.UninitDecoder(position);
                                    H264Decoder.InitDecoder(m_give_width[position], m_give_height[position], position);
                                    m_byEncSize[position] = temp_frame.m_byEncSize;
                                    m_videoFormat[position] = temp_frame.m_videoFormat;
                                    m_byEncStandard[position] = temp_frame.m_byEnc_std;
                                }

                                // Decodes into m_pixel and writes the output size into
                                // m_out_width[0] and m_out_height[0]; the flag before is_h265 is
                                // true when the split view shows a single pane.
                                AfterDecodeStatus = H264Decoder.DecoderNal(temp_frame.m_ch_buffer, temp_frame.m_bytesRead, m_pixel, m_out_width, m_out_height, position, m_view.getFrameScreenWidth(), m_view.getFrameScreenHeight(), m_view.getCurrentSplitViewCount()== 1, is_h265);
                            }

                            // Keeps the single-device refresh path shut until the single-device
                            // branch sets this again.
                            isDecoderNal = false;
                            DeInitCount = 0;
                        }//if(m_is_multiple && isLocalPB == false)
                        else if (DeviceView.dvr_Btn_title.equals(temp_frame.m_devName) || (m_view.isLocalPB && temp_frame.m_devName.equals("Playback"))) {

                            // Besides a parameter change, the switch from multiple-device to
                            // single-device view forces two reinits in a row. The first frame
                            // after the switch (last state false, count 0) makes the count 1. The
                            // next frame (last state true, count 1 < 2) makes it 2. After that no
                            // reinit is forced.
                            if ((temp_frame.m_byEncSize != m_byEncSize[set_CH]) || (temp_frame.m_videoFormat != m_videoFormat[set_CH]) ||
                                    ((m_view.m_is_MD_to_1D == true) && (lastMDto1DState == false) && (DeInitCount == 0)) ||
                                    ((m_view.m_is_MD_to_1D == true) && (lastMDto1DState == true) && (DeInitCount < 2)) ||
                                    (temp_frame.m_byEnc_std != m_byEncStandard[set_CH]))
                            {
                                H264Decoder.UninitDecoder(set_CH);

                                H264Decoder.InitDecoder(m_give_width[set_CH], m_give_height[set_CH], set_CH);

                                m_byEncSize[set_CH] = temp_frame.m_byEncSize;
                                m_videoFormat[set_CH] = temp_frame.m_videoFormat;

                                m_byEncStandard[set_CH] = temp_frame.m_byEnc_std;

                                DeInitCount++;
                            }

                            AfterDecodeStatus = H264Decoder.DecoderNal(temp_frame.m_ch_buffer, temp_frame.m_bytesRead, m_pixel, m_out_width, m_out_height, set_CH, m_view.getFrameScreenWidth(), m_view.getFrameScreenHeight(), m_view.getCurrentSplitViewCount()== 1, is_h265);

                            // During that switch, output is only refreshed once a key frame
                            // arrives after both reinits; outside the switch every decode may
                            // refresh. Once set, the flag stays true until a multiple-device frame
                            // clears it.
                            if ((m_view.m_is_MD_to_1D == true) && (FrameType == 1) && (DeInitCount >= 2))
                                isDecoderNal = true;
                            else if(m_view.m_is_MD_to_1D == false)
                                isDecoderNal = true;

                            // Stored so the next frame is not treated as the start of a new
                            // switch.
                            lastMDto1DState = m_view.m_is_MD_to_1D;
                        }//else if (DeviceView.dvr_Btn_title.equals(temp_frame.m_devName) || (m_view.isLocalPB && temp_frame.m_devName.equals("Playback"))) {


                        if (AfterDecodeStatus > 0 && m_out_width[0] != 0 && m_out_height[0] != 0)//if decoder return length > 0
                        {

                            // For the selected device or local playback, the slot takes on the
                            // decoder's output size before Refresh, so the bitmap matches the
                            // decoded frame.
                            if(!m_is_multiple && (DeviceView.dvr_Btn_title.equals(temp_frame.m_devName) || (m_view.isLocalPB == true && temp_frame.m_devName.equals("Playback")) ) &&  isDecoderNal) {

									 if(m_out_width[0] != m_give_width[set_CH] || m_out_height[0] != m_give_height[set_CH] )//if decoder' real width != src width
									 	{
                                            m_give_width[set_CH] = m_out_width[0];
                                            m_give_height[set_CH] = m_out_height[0];
                                        }

									 Refresh(set_CH, set_time, Camname, DevName);
									 continue;
                            }

                            if(m_is_multiple) {
                                if(position != -1) {
                                    if(m_out_width[0] != m_give_width[position] || m_out_height[0] != m_give_height[position] )//if decoder' real width != src width
                                    {
                                        m_give_width[position] = m_out_width[0];
                                        m_give_height[position] = m_out_height[0];
                                    }
                                    Refresh_MultipleDevice(set_CH, set_time, Camname,DevName, position);
                                    continue;
                                }
                                else {

                                    // A decoded frame with no view position is not posted; only
                                    // the shared flag is raised.
                                    H264DecoderThread.UPDATE_FRAME_LOCK.lock();
                                    H264DecoderThread.updateframe = true;
                                    H264DecoderThread.UPDATE_FRAME_LOCK.unlock();
                                }
                            }
                            else {
                                H264DecoderThread.UPDATE_FRAME_LOCK.lock();
                                H264DecoderThread.updateframe = true;
                                H264DecoderThread.UPDATE_FRAME_LOCK.unlock();
                            }

                        }

                    } //if(m_view.stopUpdateView == false)

                } catch (InterruptedException e) {
                    // An interrupt does not stop the thread; the loop carries on until the stop
                    // flag is set.
                    Log.i("H264Decoder", e.getStackTrace() + " - " + e.getMessage());
                }
            }//while(!m_h264_stopRequested)

        // Each slot's decoder is released before the global Uninit, in the reverse order of setup.
        for(int i = 0; i< MAX_CH; i++) {
            H264Decoder.UninitDecoder(i);
            m_videoFormat[i] = null;
        }
        H264Decoder.Uninit();

        //release source
        DropFrames();
        // After run() returns these fields are null, so Refresh, Refresh_MultipleDevice and
        // ResetAllChannel_Decoder must not be called on this instance.
        m_pixel = null;

        m_buffer = null;
        m_give_height = null;
        m_give_width = null;
        m_out_width = null;
        m_out_height = null;

        m_byEncSize = null;
        m_byEncStandard = null;
        m_videoFormat = null;
        m_view = null;
        msgFrameQueue_LOCK.lock();
        // Reset under the same lock used for every other change to the count.
        m_msgFrameQueueCount = 0;
        msgFrameQueue_LOCK.unlock();
        m_need_wait_next_key_frame = null;


        Log.i("H264Decoder", "=== H264Decoder Stop === FrameReceiveQueue.m_videoQueue.size()=" + FrameReceiveQueue.m_videoQueue.size());

    }



    /**
     * Runs the uninit/init pair twice for each of the 64 slots at their current sizes, then clears
     * needDecoderReset.
     */
    public void ResetAllChannel_Decoder(){
        for(int times=0;times<2;times++) {
            for(int ch=0;ch<MAX_CH;ch++) {
                H264Decoder.UninitDecoder(ch);
                H264Decoder.InitDecoder(m_give_width[ch], m_give_height[ch], ch);
            }
        }
        needDecoderReset = false;
    }

    public void DropFrames()
    {
        // The queue is shared, so this discards pending frames for every channel.
        FrameReceiveQueue.m_videoQueue.clear();
    }

    /**
     * Blocks until run() releases the monitor inside wait(), then notifies only if the thread is
     * WAITING. A wakeup sent at any other time is not kept, but run() re-checks the queue size on
     * each pass.
     */
    public synchronized  void Notify_Wakeup()
    {

        notify_LOCK.lock();
        if(getState().equals(Thread.State.WAITING))
            this.notify();
        notify_LOCK.unlock();


    }

    /**
     * Blocks the caller on this object's monitor until notified; an interrupt is printed and the
     * method returns.
     */
    public synchronized void Wait(){
        try {
            this.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowers the count raised by each Refresh call, which reopens the throttle in run() once it is
     * back to 5 or fewer.
     */
    public void decreaseMsgFrameCount()
    {
        msgFrameQueue_LOCK.lock();
        m_msgFrameQueueCount--;
        msgFrameQueue_LOCK.unlock();
    }
}
