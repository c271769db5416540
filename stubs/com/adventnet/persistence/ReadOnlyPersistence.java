// Stand-in for the host framework's read-only persistence type, which the cached persistence bean
// is looked up as.
package com.adventnet.persistence;

public interface ReadOnlyPersistence {
}
