// Stand-in for the tour-guide library's pointer. This stand-in draws no pointer; the class is
// only the parameter type of Sequence.SequenceBuilder.setDefaultPointer.
package tourguide.tourguide;

public class Pointer {
}
