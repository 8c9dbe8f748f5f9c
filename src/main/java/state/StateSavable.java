/*
 * Contract for objects that export their current state as an Android Bundle.
 */
package state;

import android.os.Bundle;

public interface StateSavable {
    Bundle saveState();
}
