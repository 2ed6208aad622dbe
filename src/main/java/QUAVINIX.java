import ch.randelshofer.jpbrt.Main;

/**
 * This is the main class of quaviNix.
 *
 * @see Main
 */
public class QUAVINIX {
    /**
     * Entry point in the default package; it only hands the arguments to Main.
     */
    public static void main(String[] args) {
        Main.main(args);
    }
}
