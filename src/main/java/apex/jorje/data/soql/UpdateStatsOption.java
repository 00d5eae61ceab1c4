package apex.jorje.data.soql;

/**
 * UPDATE TRACKING or UPDATE VIEWSTAT; the name is the source text.
 */
public enum UpdateStatsOption {
    TRACKING,
    VIEWSTAT
}
