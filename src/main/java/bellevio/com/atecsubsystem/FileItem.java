/*
 * A row for FileChooser that is either a folder or a selectable file. The folder constructor sets
 * the folder flag, and the file constructor sets only the selection. Sorting compares names alone,
 * ignoring case, so a folder and a file with the same name compare as equal.
 */
package bellevio.com.atecsubsystem;

/**
 * One row of FileChooser: a folder or a .h264/.h265 file. Sorted by name, ignoring case.
 */
class FileItem implements Comparable<FileItem> {
	private String name;
	private String path;
	private String image;
	private boolean selected;
	private boolean folder;

	/** A folder. The item count (data) and date are not kept: no caller reads them. */
	public FileItem(String name, String data, String date, String path, String image) {
		this.name = name;
		this.path = path;
		this.image = image;
		// The only place folder becomes true, since the file constructor leaves it at its default
		// of false.
		this.folder = true;
	}

	/** A file that can be selected for local playback. */
	public FileItem(String name, String path, String image, boolean selected) {
		this.name = name;
		this.path = path;
		this.image = image;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getImage() {
		return image;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * A folder keeps selected false unless this setter is called on it.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isFolder() {
		return folder;
	}

	@Override
	public int compareTo(FileItem o) {
		// Case-insensitive, so "b.h264" and "B.h264" compare as 0.
		return name.compareToIgnoreCase(o.name);
	}
}
