/*
 * Holds 16 alarm-input pins, all allocated at construction so readers fill each slot directly.
 */
package bellevio.com.atecsubsystem;

/**
 * 16 alarm-input pins (share-memory 11, additional 77 and 95), 12 bytes each on the wire:
 * installed, 9 title bytes, normal-open, and (delay << 1) | AI action.
 */
class AlarmIns16_Tag {

	/**
	 * 16 pins × 12 bytes = 192 bytes.
	 */
	static final int AlarmIns16_Tag_Size = 16 * 12;

	static class Pin {
		boolean bInstalled;
		char[] strTitle = new char[9];
		byte bNormalOpen;
		byte bAIAct;
		byte bDelay;
	}

	Pin[] pin;

	AlarmIns16_Tag() {
		pin = new Pin[16];
		for (int i = 0; i < pin.length; i++)
			pin[i] = new Pin();
	}
}
