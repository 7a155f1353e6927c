// Stand-in for the tour-guide library's single-step guide. The app only declares fields of this
// type; the steps it plays are ChainTourGuides.
package tourguide.tourguide;

public class TourGuide {
}
