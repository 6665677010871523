/*
 * Element of a doubly linked list that attaches a device node to a graph node's parents.
 */
package bellevio.com.atecsubsystem;

/**
 * Links a device node into the parent list of its graph node.
 */
class Parent_Node_Tag {
	Device_Node_Tag device_ptr;
	Parent_Node_Tag prev;
	Parent_Node_Tag next;
}
