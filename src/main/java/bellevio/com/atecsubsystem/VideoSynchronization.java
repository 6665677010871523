/*
 * Puts video frames from several devices on one shared timeline and keeps them in a global list
 * ordered by that time. putVideoData first updates the device's sync record to get an offset,
 * which maps the device's m_pts onto the m_last_time of the first-registered device, and stamps
 * the frame's m_vsync_time. It then waits until the device's own queue is below
 * MAX_VIDEO_QUEUE_SIZE, and adds the frame to both that queue and the global list.
 * syncInfo_list_Lock guards the sync-record list, g_dev_list_Lock guards the device-name list, and
 * m_video_list is guarded by synchronizing on itself. init must run first, because every
 * global-list method returns early while m_video_list is null.
 */
package bellevio.com.atecsubsystem;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class VideoSynchronization extends Thread {

    /**
     * Frames a device may hold in its own queue before updateDevListQueue makes the producer wait;
     * with 2, a third frame from the same device waits until one is deleted.
     */
    static final int MAX_VIDEO_QUEUE_SIZE = 2;

    /**
     * Doubly linked list of per-device sync records, guarded by syncInfo_list_Lock; the head
     * record is the reference whose m_last_time every other device is aligned to.
     */
    private static DeviceSyncInfo m_devSync_head = null, m_devSync_tail = null;
    /**
     * Doubly linked list of device names seen so far, guarded by g_dev_list_Lock.
     */
    private static Device_List_Tag m_devList_head = null, m_devList_tail = null;

    /**
     * Background thread created and started once by init and dropped by stopPutVideo.
     */
    private static VideoSyncPutVideoToQueue videoSyncPutVideoToQueue = null;

    final static ReentrantLock g_dev_list_Lock = new ReentrantLock();
    final static ReentrantLock syncInfo_list_Lock = new ReentrantLock();

    /**
     * Frames from all devices in synced-time order, inserted by addFrameToGlobalVideoQueue; stays
     * null until init.
     */
    static ArrayList<Frame> m_video_list = null;

    /**
     * Can be called more than once: each part is created only when absent, and after stopPutVideo
     * nulls the thread field, a new thread is started.
     */
    public static void init() {
        if (m_video_list == null) {
            m_video_list = new ArrayList<>();
        }

        if (videoSyncPutVideoToQueue == null) {
            videoSyncPutVideoToQueue = new VideoSyncPutVideoToQueue();
            videoSyncPutVideoToQueue.start();
        }
    }

    /**
     * Appends to the device-name list; the caller must hold g_dev_list_Lock and pass a node whose
     * next is null, because next is not reset here. A null argument is ignored.
     */
    public static void ADD_TO_TAIL(Device_List_Tag ptr) {
        Device_List_Tag devList_node_ptr;

        if (ptr != null) {
            if (m_devList_tail != null) {
                m_devList_tail.next = ptr;
            } else {
                m_devList_head = ptr;
            }
            ptr.prev = m_devList_tail;
            m_devList_tail = ptr;

            devList_node_ptr = m_devList_head;
            while (devList_node_ptr != null) {
                devList_node_ptr = devList_node_ptr.next;
            }
        }
    }

    /**
     * Unlinks a node by patching its neighbours, or head/tail at the ends; the caller must hold
     * g_dev_list_Lock and the node must be in the list, and its own prev/next are left as they
     * were.
     */
    public static void DEL_FROM_LIST(Device_List_Tag ptr) {
        if (ptr != null) {
            if (ptr.prev != null) {
                ptr.prev.next = ptr.next;
            } else {
                m_devList_head = ptr.next;
            }
            if (ptr.next != null) {
                ptr.next.prev = ptr.prev;
            } else {
                m_devList_tail = ptr.prev;
            }
        }
    }

    /**
     * Appends to the sync-record list under the same rules as the device-name version, but the
     * caller holds syncInfo_list_Lock instead.
     */
    public static void ADD_TO_TAIL(DeviceSyncInfo ptr) {
        DeviceSyncInfo devSync_node_ptr;

        if (ptr != null) {
            if (m_devSync_tail != null) {
                m_devSync_tail.next = ptr;
            } else {
                m_devSync_head = ptr;
            }
            ptr.prev = m_devSync_tail;
            m_devSync_tail = ptr;

            devSync_node_ptr = m_devSync_head;
            while (devSync_node_ptr != null) {
                devSync_node_ptr = devSync_node_ptr.next;
            }
        }
    }

    /**
     * Unlinks a sync record; the caller must hold syncInfo_list_Lock, and a node that is not in
     * the list would corrupt head or tail.
     */
    public static void DEL_FROM_LIST(DeviceSyncInfo ptr) {
        if (ptr != null) {
            if (ptr.prev != null) {
                ptr.prev.next = ptr.next;
            } else {
                m_devSync_head = ptr.next;
            }
            if (ptr.next != null) {
                ptr.next.prev = ptr.prev;
            } else {
                m_devSync_tail = ptr.prev;
            }
        }
    }

    /**
     * Example: the first device A sends pts 100, gets offset 0, and both m_last_time and vsync
     * become 100. Device B then sends pts 40, gets offset 100-40=60, and its vsync is 100. Later B
     * sends pts 50 while A's last time is 120; the new candidate offset of 70 differs from 60 by
     * more than 5, so it replaces it and vsync becomes 120. Always returns 0.
     */
    private static int updateDevListData(Frame videoFrame) {
        int retVal = -1;

        DeviceSyncInfo deviceSyncInfo_node_ptr, deviceSyncInfo = null;
        DeviceSyncInfo first_deviceSyncInfo_node_ptr;
        Device_List_Tag devList_node_ptr;

        syncInfo_list_Lock.lock();
        deviceSyncInfo_node_ptr = m_devSync_head;
        first_deviceSyncInfo_node_ptr = m_devSync_head;
        while (deviceSyncInfo_node_ptr != null) {
            if (deviceSyncInfo_node_ptr.m_dev_name.equals(videoFrame.m_devName)) {
                break;
            }
            deviceSyncInfo_node_ptr = deviceSyncInfo_node_ptr.next;
        }
        // Unknown device: it creates a record, aligned to the head record's latest time when one
        // exists.
        if (deviceSyncInfo_node_ptr == null) {
            float offset, last_time;

            // The first device ever seen becomes the reference clock with offset 0.
            if (first_deviceSyncInfo_node_ptr == null) {
                offset = 0;
                last_time = (float) videoFrame.m_pts;
            } else {
                offset = first_deviceSyncInfo_node_ptr.m_last_time - (float) videoFrame.m_pts;
                last_time = offset + (float) videoFrame.m_pts;
            }
            deviceSyncInfo = new DeviceSyncInfo(videoFrame.m_devName, last_time, offset);
            ADD_TO_TAIL(deviceSyncInfo);
        } else {
            deviceSyncInfo = deviceSyncInfo_node_ptr;
            // The reference device is never re-aligned; other devices are re-aligned only on a
            // drift larger than 5, so small jitter leaves the offset alone.
            if (first_deviceSyncInfo_node_ptr != deviceSyncInfo) {
                float offset = first_deviceSyncInfo_node_ptr.m_last_time - (float) videoFrame.m_pts;
                if (offset > deviceSyncInfo.m_offset + 5 || offset < deviceSyncInfo.m_offset - 5) {
                    deviceSyncInfo.m_offset = offset;
                }
            }
        }
        if (deviceSyncInfo != null) {
            deviceSyncInfo.m_last_time = deviceSyncInfo.m_offset + (float) videoFrame.m_pts;
            videoFrame.m_vsync_time = deviceSyncInfo.m_offset + (float) videoFrame.m_pts;
        }

        // The sync lock is released before the device-list lock is taken, so this method never
        // holds both at once.
        syncInfo_list_Lock.unlock();

        g_dev_list_Lock.lock();
        devList_node_ptr = m_devList_head;
        while (devList_node_ptr != null) {
            if (devList_node_ptr.m_dev_name.equals(videoFrame.m_devName)) {
                break;
            }
            devList_node_ptr = devList_node_ptr.next;
        }
        // Each device name is registered once; duplicates are skipped by the search above.
        if (devList_node_ptr == null) {
            Device_List_Tag device_List_Tag = new Device_List_Tag();
            device_List_Tag.m_dev_name = videoFrame.m_devName;
            ADD_TO_TAIL(device_List_Tag);
        }
        g_dev_list_Lock.unlock();

        retVal = 0;

        return retVal;
    }

    /**
     * Counts queue nodes under the lock; a null record gives 0.
     */
    private static int getVideoQueueSize(DeviceSyncInfo deviceSyncInfo) {
        int videoQueueSize = 0;

        syncInfo_list_Lock.lock();

        if (deviceSyncInfo != null) {
            Video_Queue_Tag vdo_queue_tail = deviceSyncInfo.vdo_queue;
            while (vdo_queue_tail != null) {
                videoQueueSize ++;
                vdo_queue_tail = vdo_queue_tail.next;
            }
        }

        syncInfo_list_Lock.unlock();

        return videoQueueSize;
    }

    /**
     * Appends the frame at the end of its device's queue, setting only next links; if no sync
     * record matches the name, the frame is not queued.
     */
    private static void addFrameToVideoQueue(Frame videoFrame) {
        DeviceSyncInfo deviceSync_node_ptr, deviceSyncInfo = null;

        syncInfo_list_Lock.lock();

        deviceSync_node_ptr = m_devSync_head;
        while (deviceSync_node_ptr != null) {
            if (deviceSync_node_ptr.m_dev_name.equals(videoFrame.m_devName)) {
                deviceSyncInfo = deviceSync_node_ptr;
                break;
            }
            deviceSync_node_ptr = deviceSync_node_ptr.next;
        }
        if (deviceSyncInfo != null) {
            Video_Queue_Tag vdo_queue_tail = deviceSyncInfo.vdo_queue;
            while (vdo_queue_tail != null) {
                if (vdo_queue_tail.next == null) {
                    break;
                }
                vdo_queue_tail = vdo_queue_tail.next;
            }
            if (vdo_queue_tail == null) {
                vdo_queue_tail = new Video_Queue_Tag();
                vdo_queue_tail.frame = videoFrame;
                deviceSyncInfo.vdo_queue = vdo_queue_tail;
            } else {
                vdo_queue_tail.next = new Video_Queue_Tag();
                vdo_queue_tail.next.frame = videoFrame;
            }
        }

        syncInfo_list_Lock.unlock();
    }

    /**
     * Matches the frame by identity. A match at the head advances the queue; any other match cuts
     * the chain right after the head. Nothing happens for an unknown device or a frame that is not
     * queued.
     */
    public static void deleteFrameFromVideoQueue(Frame videoFrame) {
        DeviceSyncInfo deviceSync_node_ptr, deviceSyncInfo = null;

        syncInfo_list_Lock.lock();

        deviceSync_node_ptr = m_devSync_head;
        while (deviceSync_node_ptr != null) {
            if (deviceSync_node_ptr.m_dev_name.equals(videoFrame.m_devName)) {
                deviceSyncInfo = deviceSync_node_ptr;
                break;
            }
            deviceSync_node_ptr = deviceSync_node_ptr.next;
        }
        if (deviceSyncInfo != null) {
            Video_Queue_Tag vdo_queue_head = deviceSyncInfo.vdo_queue;
            Video_Queue_Tag vdo_queue_tail = deviceSyncInfo.vdo_queue;
            while (vdo_queue_tail != null) {
                if (vdo_queue_tail.frame == videoFrame) {
                    if (vdo_queue_tail == vdo_queue_head) {
                        deviceSyncInfo.vdo_queue = deviceSyncInfo.vdo_queue.next;
                    } else {
                        deviceSyncInfo.vdo_queue.next = null;
                    }
                    break;
                }
                vdo_queue_tail = vdo_queue_tail.next;
            }
        }

        syncInfo_list_Lock.unlock();
    }

    /**
     * Removes only the first entry identical to the frame; nothing happens if it is absent or
     * before init.
     */
    public static void deleteFrameFromGlobalVideoQueue(Frame videoFrame) {
        if (m_video_list == null) {
            return;
        }

        synchronized (m_video_list) {
            int numOfFrame = m_video_list.size();
            for (int i = 0; i < numOfFrame; i ++) {
                if (m_video_list.get(i) == videoFrame) {
                    m_video_list.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * It scans from the end and inserts after the first entry that has a time that is not later or
     * comes from the same device, so a device's frames keep their own order even if its time goes
     * back. Example: with [A@10, B@20], a new A@15 skips B@20 and lands after A@10, giving [A@10,
     * A@15, B@20]. With no match, the frame goes first.
     */
    private static void addFrameToGlobalVideoQueue(Frame videoFrame) {
        if (m_video_list == null) {
            return;
        }

        boolean insertToQueue = false;

        synchronized (m_video_list) {
            for (int i = m_video_list.size() - 1; i >= 0; i --) {
                if (m_video_list.get(i).m_vsync_time <= videoFrame.m_vsync_time || m_video_list.get(i).m_devName.equals(videoFrame.m_devName)) {
                    m_video_list.add(i + 1, videoFrame);
                    insertToQueue = true;
                    break;
                }
            }
            if (!insertToQueue) {
               m_video_list.add(0, videoFrame);
            }
        }
    }

    /**
     * Empties only the global list; the per-device queues keep their frames.
     */
    public static void removeGlobalVideoQueueFrame() {
        if (m_video_list == null) {
            return;
        }

        synchronized (m_video_list) {
            m_video_list.clear();
        }
    }

    /**
     * Indices are removed from the highest down, so those still to be removed keep their
     * positions.
     */
    private static void removeGlobalVideoQueue(String dev_name) {
        if (m_video_list == null) {
            return;
        }

        ArrayList<Integer> frameIndexList = new ArrayList<>();
        synchronized (m_video_list) {
            int allNumOfFrame = m_video_list.size();
            for (int i = 0; i < allNumOfFrame; i ++) {
                if (dev_name.equals(m_video_list.get(i).m_devName)) {
                    frameIndexList.add(i);
                }
            }
            for (int i = frameIndexList.size() - 1; i >= 0; i --) {
                m_video_list.remove(m_video_list.get(frameIndexList.get(i)));
            }
        }

        frameIndexList.clear();
    }

    /**
     * Returns the earliest frame without removing it, or null when the list is empty or not yet
     * created.
     */
    public static Frame getFirstFrameFromGlobalVideoQueue() {
        Frame frame;
        if (m_video_list == null) {
            return null;
        }

        synchronized (m_video_list) {
            if (m_video_list.size() > 0) {
                frame = m_video_list.get(0);
            } else {
                frame = null;
            }
        }

        return frame;
    }

    /**
     * The sync lock is released before waiting so deletions can free room. A null record reports
     * size 0, so the loop ends before m_isClose is read. A device closed while waiting ends the
     * loop, and the frame is dropped.
     */
    private static void updateDevListQueue(Frame videoFrame) {
        DeviceSyncInfo deviceSync_node_ptr, deviceSyncInfo = null;

        syncInfo_list_Lock.lock();

        deviceSync_node_ptr = m_devSync_head;
        while (deviceSync_node_ptr != null) {
            if (deviceSync_node_ptr.m_dev_name.equals(videoFrame.m_devName)) {
                deviceSyncInfo = deviceSync_node_ptr;
                break;
            }
            deviceSync_node_ptr = deviceSync_node_ptr.next;
        }

        syncInfo_list_Lock.unlock();

        while (getVideoQueueSize(deviceSyncInfo) == MAX_VIDEO_QUEUE_SIZE && !deviceSyncInfo.m_isClose) {
            try {
                sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (deviceSyncInfo != null && !deviceSyncInfo.m_isClose) {
            addFrameToVideoQueue(videoFrame);
            addFrameToGlobalVideoQueue(videoFrame);
        }
    }

    /**
     * Unlinks the first sync record with this name, if any.
     */
    private static void removeSyncDeviceInfoNode(String dev_name) {
        DeviceSyncInfo deviceSync_node_ptr;

        syncInfo_list_Lock.lock();

        deviceSync_node_ptr = m_devSync_head;
        while (deviceSync_node_ptr != null) {
            if (deviceSync_node_ptr.m_dev_name.equals(dev_name)) {
                break;
            }
            deviceSync_node_ptr = deviceSync_node_ptr.next;
        }
        if (deviceSync_node_ptr != null) {
            DEL_FROM_LIST(deviceSync_node_ptr);
        }

        syncInfo_list_Lock.unlock();
    }

    /**
     * Unlinks the first device-name node with this name, if any.
     */
    private static void removeDevNode(String dev_name) {
        Device_List_Tag devList_node_ptr;

        g_dev_list_Lock.lock();

        devList_node_ptr = m_devList_head;
        while (devList_node_ptr != null) {
            if (devList_node_ptr.m_dev_name.equals(dev_name)) {
                break;
            }
            devList_node_ptr = devList_node_ptr.next;
        }
        if (devList_node_ptr != null) {
            DEL_FROM_LIST(devList_node_ptr);
        }

        g_dev_list_Lock.unlock();
    }

    /**
     * It takes no lock itself, so the caller must hold syncInfo_list_Lock. Returns null when no
     * name matches.
     */
    private static DeviceSyncInfo findDeviceInfo(String dev_name) {
        DeviceSyncInfo deviceSyncInfo = null, device_info_current = null;

        device_info_current = m_devSync_head;

        boolean find = false;
        while (device_info_current != null) {
            deviceSyncInfo = device_info_current;
            if (deviceSyncInfo.m_dev_name.equals(dev_name)) {
                find = true;
                break;
            }

            device_info_current = device_info_current.next;
        }
        if (!find) {
            deviceSyncInfo = null;
        }
        return deviceSyncInfo;
    }

    /**
     * Entry point for each incoming frame; it may block in updateDevListQueue while the device's
     * queue is full.
     */
    public static void putVideoData(Frame videoFrame) {
        int retVal;

        retVal = updateDevListData(videoFrame);

        if (retVal >= 0) {
            updateDevListQueue(videoFrame);
        }
    }

    /**
     * Marking the record closed under the lock first makes a producer waiting in
     * updateDevListQueue stop and drop its frame. Only then are the device's global frames and
     * both list nodes removed. An unknown name changes nothing.
     */
    public static void removeDeviceFromVSyncList(String dev_name) {
        DeviceSyncInfo deviceSyncInfo = null;

        syncInfo_list_Lock.lock();

        deviceSyncInfo = findDeviceInfo(dev_name);
        if (deviceSyncInfo == null) {
            syncInfo_list_Lock.unlock();
            return;
        }

        deviceSyncInfo.vdo_queue = null;
        deviceSyncInfo.m_isClose = true;
        deviceSyncInfo.m_last_time = 0;
        deviceSyncInfo.m_offset = 0;

        syncInfo_list_Lock.unlock();

        removeGlobalVideoQueue(dev_name);

        removeDevNode(dev_name);
        removeSyncDeviceInfoNode(dev_name);
    }

    /**
     * Asks the background thread to stop and clears the field so a later init starts a fresh one.
     */
    public static void stopPutVideo() {

        Log.i("stopPutVideo", "****stopPutVideo");

        if (videoSyncPutVideoToQueue != null) {
            videoSyncPutVideoToQueue.stopPutVideo();
            videoSyncPutVideoToQueue = null;
        }
    }
}
