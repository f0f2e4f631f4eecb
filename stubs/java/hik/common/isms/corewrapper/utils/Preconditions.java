// Replacement for the ISMS core wrapper's argument checks (hik.common.isms.corewrapper.utils).
package hik.common.isms.corewrapper.utils;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
