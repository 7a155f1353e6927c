// Stand-in for the tour-guide library's tooltip: the text and colours of one tutorial step.
package tourguide.tourguide;

public class ToolTip {

    String title;
    String description;
    int gravity;
    int backgroundColor;
    int textColor;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Side of the target the tooltip goes to: TOP or BOTTOM, and LEFT or RIGHT.
     */
    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * The value is used as the colour itself.
     */
    public ToolTip setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }
}
