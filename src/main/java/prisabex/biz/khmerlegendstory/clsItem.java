/*
 * Holds a story's numeric ID and title, both set once and read through getters.
 */
package prisabex.biz.khmerlegendstory;

public class clsItem {
	private int ID;
	private String Title;

	public clsItem(int ID, String Title, String Description) {
		this.ID = ID;
		this.Title = Title;
	}

	public int getID() {
		return ID;
	}

	public String getTitle() {
		return Title;
	}
}
