// STAND-IN, not the real et.song infrared code base (a JNI library that can't be had here). It has
// only the members this app calls. See ETIR for how its codes are made.
package et.song.remote.face;

/** One kind of remote (set-top box or air conditioner) in the code base. */
public interface IR {

    /** Number of code groups the code base holds for brand row {@code row}; always 2 or more. */
    int GetBrandCount(int row) throws Exception;

    /** The code of key {@code key} in group {@code index} of brand row {@code row}; never null. */
    byte[] Search(int row, int index, int key) throws Exception;
}
