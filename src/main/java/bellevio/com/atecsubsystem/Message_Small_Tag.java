/*
 * A Message_Tag whose param is 1024 bytes, for short requests and replies.
 */
package bellevio.com.atecsubsystem;

/**
 * A control message with a smaller param, for requests and short replies; the largest request
 * sent this way is the 672-byte live-channel block.
 */
class Message_Small_Tag extends Message_Tag {

	Message_Small_Tag() {
		// Because this sets the buffer size, MessageQueueHelper.getRecvMessage cuts a queued
		// message to 1024 bytes when it lands here.
		super(1024);
	}
}
