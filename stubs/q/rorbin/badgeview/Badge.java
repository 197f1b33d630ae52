// Stand-in for the BadgeView library (q.rorbin.badgeview), which no Maven registry serves.
// The badge API: a red count or dot drawn over a target view.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    /** Shows number (above 99 as "99+"); 0 hides the badge and a negative number shows a dot. */
    Badge setBadgeNumber(int badgeNumber);

    /** Moves the badge inward from its gravity corner by offset, in dp when isDpValue. */
    Badge setGravityOffset(float offset, boolean isDpValue);

    /** Which corner or edge of the target the badge sits at, as android.view.Gravity flags. */
    Badge setBadgeGravity(int gravity);

    /** Draws the badge over target from now on. */
    Badge bindTarget(View targetView);

    Badge setOnDragStateChangedListener(OnDragStateChangedListener l);

    /** Hides the badge, like setBadgeNumber(0). */
    void hide(boolean animate);

    interface OnDragStateChangedListener {
        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
