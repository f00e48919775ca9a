package android.app;

/**
 * Stand-in for the vendor ROM's "smatek" system service. MyService only holds it: its presence
 * makes installapp install through su.
 */
public class SmatekManager {
}
