// Stand-in for the tour-guide library's sequence: the tutorial steps played one after another.
package tourguide.tourguide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Sequence {

    /** How the tour moves on. The only way here is a tap on the overlay. */
    public enum ContinueMethod {
        Overlay
    }

    final List<ChainTourGuide> steps;
    final Overlay overlay;

    private Sequence(List<ChainTourGuide> steps, Overlay overlay) {
        this.steps = steps;
        this.overlay = overlay;
    }

    public static class SequenceBuilder {

        private final List<ChainTourGuide> steps = new ArrayList<>();
        private Overlay overlay;

        public SequenceBuilder add(ChainTourGuide... guides) {
            Collections.addAll(steps, guides);
            return this;
        }

        public SequenceBuilder setDefaultOverlay(Overlay overlay) {
            this.overlay = overlay;
            return this;
        }

        /** No pointer is drawn, so the value is not kept. */
        public SequenceBuilder setDefaultPointer(Pointer pointer) {
            return this;
        }

        /** A tap on the overlay is the only continue method, so the value is not kept. */
        public SequenceBuilder setContinueMethod(ContinueMethod continueMethod) {
            return this;
        }

        public Sequence build() {
            return new Sequence(steps, overlay);
        }
    }
}
