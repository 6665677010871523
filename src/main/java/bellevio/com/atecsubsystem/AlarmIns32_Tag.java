/*
 * Holds the pins of inputs 33 to 64, reusing AlarmIns16_Tag.Pin.
 */
package bellevio.com.atecsubsystem;

/**
 * 32 alarm-input pins (additional share-memory 112, inputs 33 to 64), same pin layout as
 * AlarmIns16_Tag.
 */
class AlarmIns32_Tag {

	/**
	 * 32 × 12 = 384 bytes.
	 */
	static final int AlarmIns32_Tag_Size = 32 * 12;

	AlarmIns16_Tag.Pin[] pin;

	AlarmIns32_Tag() {
		pin = new AlarmIns16_Tag.Pin[32];
		for (int i = 0; i < pin.length; i++)
			pin[i] = new AlarmIns16_Tag.Pin();
	}
}
