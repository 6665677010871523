/*
 * Node for one camera channel in a device's doubly linked list, pointing back to the device that
 * owns it.
 */
package bellevio.com.atecsubsystem;

/**
 * Object node (one camera tile) in a device node's doubly linked list.
 */
class Obj_Node_Tag {
	short type;     // 101 = CAMERA
	short obj_id;   // channel 0-63
	boolean is_PTZ;
	boolean is_playback;
	Device_Node_Tag parent_ptr;
	Obj_Node_Tag prev;
	Obj_Node_Tag next;
}
