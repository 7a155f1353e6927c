// Stand-in for the tour-guide library's overlay settings: the animation the dimmed overlay
// starts with. The exit animation is accepted but not played; the overlay goes at once.
package tourguide.tourguide;

import android.view.animation.Animation;

public class Overlay {

    Animation enterAnimation;

    public Overlay setEnterAnimation(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
        return this;
    }

    public Overlay setExitAnimation(Animation exitAnimation) {
        return this;
    }
}
