package bellevio.com.atecsubsystem;

/**
 * Header of a stream packet the app sends (talk-back audio), same 28-byte layout as
 * StrmPktHead_Tag.
 */
class StrmPktData_Tag extends StrmPktHead_Tag {
}
