// Stand-in for the tour-guide library's chained guide: shows each step's tooltip next to its
// target view in a dimmed overlay over the activity, one step per tap.
package tourguide.tourguide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ChainTourGuide extends TourGuide {

    private final Activity activity;
    private ToolTip toolTip;
    private View target;

    private ChainTourGuide(Activity activity) {
        this.activity = activity;
    }

    public static ChainTourGuide init(Activity activity) {
        return new ChainTourGuide(activity);
    }

    public ChainTourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    /**
     * Keeps the target; the step is shown when a sequence plays it.
     */
    public ChainTourGuide playLater(View target) {
        this.target = target;
        return this;
    }

    /**
     * Covers the activity's content with a dimmed overlay showing the first step. Each tap on the
     * overlay shows the next step; the tap on the last one removes the overlay.
     */
    public void playInSequence(final Sequence sequence) {
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x99000000);
        overlay.setOnClickListener(new View.OnClickListener() {
            private int current = 0;

            @Override
            public void onClick(View v) {
                current++;
                if (current < sequence.steps.size()) {
                    sequence.steps.get(current).show(overlay, root);
                } else {
                    root.removeView(overlay);
                }
            }
        });
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (sequence.overlay != null && sequence.overlay.enterAnimation != null) {
            overlay.startAnimation(sequence.overlay.enterAnimation);
        }
        sequence.steps.get(0).show(overlay, root);
    }

    /**
     * Puts this step's tooltip into the overlay. It is placed beside the target once the target
     * has been laid out: above or below it, and stretching left from its right edge or right
     * from its left edge, as the tooltip's gravity says.
     */
    private void show(FrameLayout overlay, final ViewGroup root) {
        overlay.removeAllViews();
        final TextView text = new TextView(activity);
        text.setText(toolTip.title + "\n" + toolTip.description);
        text.setTextColor(toolTip.textColor);
        text.setBackgroundColor(toolTip.backgroundColor);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        overlay.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        target.post(new Runnable() {
            @Override
            public void run() {
                int[] targetPos = new int[2];
                int[] rootPos = new int[2];
                target.getLocationInWindow(targetPos);
                root.getLocationInWindow(rootPos);
                int x = targetPos[0] - rootPos[0];
                int y = targetPos[1] - rootPos[1];

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if ((toolTip.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                    params.gravity = Gravity.BOTTOM;
                    params.bottomMargin = root.getHeight() - y;
                } else {
                    params.gravity = Gravity.TOP;
                    params.topMargin = y + target.getHeight();
                }
                if ((toolTip.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                    params.gravity |= Gravity.RIGHT;
                    params.rightMargin = root.getWidth() - x - target.getWidth();
                } else {
                    params.gravity |= Gravity.LEFT;
                    params.leftMargin = x;
                }
                text.setLayoutParams(params);
            }
        });
    }
}
