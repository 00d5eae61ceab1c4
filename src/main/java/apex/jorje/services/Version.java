/*
 * Enumerates the known language versions in ascending order, each pairing an internal number with
 * an external number. All ordering checks go through the enum's compareTo, so they compare
 * declaration order rather than the stored numbers. A static index, built once when the enum is
 * initialised, maps each internal number back to its constant, and named constants mark the
 * lowest, highest and current versions and two release points.
 */
package apex.jorje.services;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

/**
 * Known Apex versions, each pairing an internal version number with its external version number.
 */
public enum Version {
    /**
     * Constants must stay in ascending order, because every comparison method below relies on
     * compareTo, which compares declaration order and not the internal values.
     */
    V140(140.0, 6),
    V142(142.0, 7),
    V144(144.0, 8),
    V146(146.0, 9),
    V148(148.0, 10),
    V150(150.0, 11),
    /**
     * A point release sitting between V150 and V152 with external 11.1; it sorts correctly only
     * because it is declared between them.
     */
    V150_1(150.1, 11.1),
    V152(152.0, 12),
    V154(154.0, 13),
    V156(156.0, 14),
    V158(158.0, 15),
    V160(160.0, 16),
    V162(162.0, 17),
    V164(164.0, 18),
    V166(166.0, 19),
    V168(168.0, 20),
    V170(170.0, 21),
    V172(172.0, 22),
    V174(174.0, 23),
    V176(176.0, 24),
    V178(178.0, 25),
    V180(180.0, 26),
    V182(182.0, 27),
    V184(184.0, 28),
    V186(186.0, 29),
    V188(188.0, 30),
    V190(190.0, 31),
    V192(192.0, 32),
    V194(194.0, 33),
    V196(196.0, 34),
    V198(198.0, 35),
    V200(200.0, 36),
    V202(202.0, 37),
    V204(204.0, 38),
    V206(206.0, 39),
    V208(208.0, 40),
    V210(210.0, 41),
    V212(212.0, 42),
    V214(214.0, 43),
    V216(216.0, 44),
    V218(218.0, 45),
    V220(220.0, 46),
    V222(222.0, 47),
    V224(224.0, 48),
    V226(226.0, 49),
    V228(228.0, 50),
    V230(230.0, 51),
    V232(232.0, 52),
    V234(234.0, 53),
    V236(236.0, 54),
    V238(238.0, 55),
    V240(240.0, 56),
    V242(242.0, 57),
    V244(244.0, 58),
    V246(246.0, 59),
    V248(248.0, 60),
    V250(250.0, 61);

    public static final Version MIN = V140;
    public static final Version MAX = V248;
    public static final Version CURRENT = V248;
    public static final Version COMPILER_RELEASE = V210;
    public static final Version POST_RELEASE = V212;

    /**
     * Built from values() during class initialisation; uniqueIndex rejects duplicate keys, so two
     * constants sharing an internal number would make the enum fail to initialise.
     */
    private static final Map<Double, Version> FROM_INTERNAL = Maps.uniqueIndex(
            Arrays.asList(values()),
            v -> v.internal
    );

    private final double internal;
    private final double external;

    Version(double internal, double external) {
        this.internal = internal;
        this.external = external;
    }

    /**
     * Matches by exact equality of the boxed double, so fromInternal(150.1) gives V150_1, while
     * 151.0 or any other number with no constant gives null.
     */
    public static Version fromInternal(double internalVersion) {
        return FROM_INTERNAL.get(internalVersion);
    }

    public double getExternal() {
        return external;
    }

    public double getInternal() {
        return internal;
    }

    /**
     * Inclusive, by declaration order: V150_1.isGreaterThanOrEqual(V150) is true and
     * V150.isGreaterThanOrEqual(V150_1) is false.
     */
    public boolean isGreaterThanOrEqual(Version version) {
        return compareTo(version) >= 0;
    }

    public boolean isGreaterThan(Version version) {
        return compareTo(version) > 0;
    }

    public boolean isLessThanOrEqual(Version version) {
        return compareTo(version) <= 0;
    }

    public boolean isLessThan(Version version) {
        return compareTo(version) < 0;
    }

    /**
     * Both bounds are inclusive, so V200.isBetween(V140, V200) is true; the bound check runs only
     * when assertions are enabled.
     */
    public boolean isBetween(Version min, Version max) {
        assert assertBounds(min, max) : "non sense bounds: " + min + " - " + max;
        return isGreaterThanOrEqual(min) && isLessThanOrEqual(max);
    }

    /**
     * Fails the assertion when both bounds are null, or when min is declared after max.
     */
    private boolean assertBounds(Version min, Version max) {
        if (min == null && max == null) {
            return false;
        } else if (min == null) {
            return max.isGreaterThanOrEqual(min);
        } else {
            return min.isLessThanOrEqual(max);
        }
    }
}
