/*
 * Node of a device's frame queue in VideoSynchronization, which links nodes only through next.
 */
package bellevio.com.atecsubsystem;

class Video_Queue_Tag {

    Frame frame = null;
    Video_Queue_Tag prev = null;
    Video_Queue_Tag next = null;
}
