// Stand-in for the intro library's page: title, description, image and their colours and sizes.
package d.c.a;

public class c_2 {
    final String title;
    final String description;
    final int drawableRes;
    int backgroundColor;
    int titleColor;
    int descriptionColor;
    float titleSize;
    float descriptionSize;

    public c_2(String title, String description, int drawableRes) {
        this.title = title;
        this.description = description;
        this.drawableRes = drawableRes;
    }

    /** Background colour resource. */
    public void q(int colorRes) {
        backgroundColor = colorRes;
    }

    /** Title colour resource. */
    public void t(int colorRes) {
        titleColor = colorRes;
    }

    /** Description colour resource. */
    public void r(int colorRes) {
        descriptionColor = colorRes;
    }

    /** Title size in px; 0 keeps the default. */
    public void u(float px) {
        titleSize = px;
    }

    /** Description size in px; 0 keeps the default. */
    public void s(float px) {
        descriptionSize = px;
    }
}
