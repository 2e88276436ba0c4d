/*
 * Holds a library name with a major.minor.revision number and orders versions numerically;
 * equality and hashing follow that ordering and ignore the library name.
 */
package com.bribetra.iface;

public class Version implements Comparable<Version> {

    public final String libName;
    
    public final int major;
    
    public final int minor;
    
    public final int revision;
    
    
    public Version(String libName, int major, int minor) {
        // Revision -1 marks it as unknown: toString prints "?" and comparisons treat it as 0.
        this(libName, major, minor, -1);
    }
    
    
    public Version(String libName, int major, int minor, int revision) {
        this.libName = libName;
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }
    
    @Override
    public int compareTo(Version o) {
        return major < o.major ? -1
                : major > o.major ? 1
                : minor < o.minor ? -1
                : minor > o.minor ? 1
                : getRevision() < o.getRevision() ? -1
                : getRevision() > o.getRevision() ? 1
                : 0;
    }
    
    
    /**
     * Negative and zero revisions both compare as 0, so 1.2 with an unknown revision equals 1.2.0.
     */
    public int getRevision() {
        return revision <= 0 ? 0 : revision;
    }
    
    @Override
    public String toString() {
        return libName + " : " + major + "." + minor + "." + (revision < 0 ? "?" : revision);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return compareTo((Version) obj) == 0;
    }
    
    @Override
    public int hashCode() {
        // Revision is left out, so versions that compareTo finds equal, such as revision -1 and 0,
        // still hash alike.
        int hash = 7;
        hash = 53 * hash + this.major;
        hash = 53 * hash + this.minor;
        return hash;
    }
}
