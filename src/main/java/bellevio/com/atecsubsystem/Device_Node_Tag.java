package bellevio.com.atecsubsystem;

/**<pre>
 * Doubly linked list for Video direction & Video time stamp.
 * <bt>Use to handle each device information.</pre> */
/** @hide */
class Device_Node_Tag {
	
	  int state;  // 0-- should be inserted by graph node 1-- should be inserted by obj struct node 2 --- can be deleted 
	  String device_name;
	  Device_Node_Tag prev;
	  Device_Node_Tag next;  
	  /**
	   * Head and tail of the Obj_Node_Tag list kept for this device node.
	   */
	  Obj_Node_Tag obj_head;
	  Obj_Node_Tag obj_tail;
	  Graph_Node_Tag graph_ptr;
	  
}
