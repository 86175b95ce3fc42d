/*
 * Starts DetailActivity with a LatLngBean under the extra key latLngBean. It checks that each
 * field reaches its view, that the rating text becomes stars, that the up arrow finishes the
 * screen, and that starting without the extra throws.
 */
package garvelin.com.garvelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import garvelin.com.garvelin.R;
import garvelin.com.garvelin.model.LatLngBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Test
    public void showsTheLocationDetail() {
        DetailActivity detail = start(new LatLngBean("12 Park Road", "Garage", "Ravi", "9876543210", "3.5"));
        assertEquals("Location Detail", detail.getSupportActionBar().getTitle());
        assertEquals("12 Park Road", text(detail, R.id.txtAddress));
        assertEquals("Garage", text(detail, R.id.txtCategory));
        assertEquals("Ravi", text(detail, R.id.txtContactPerson));
        assertEquals("9876543210", text(detail, R.id.txtMobileNo));
        // A rating text of 3.5 must show as exactly 3.5 stars; the zero delta allows no rounding.
        assertEquals(3.5f, ((RatingBar) detail.findViewById(R.id.txtRating)).getRating(), 0f);
    }

    @Test
    public void nullRatingUpArrowAndMissingExtra() {
        DetailActivity detail = start(new LatLngBean("12 Park Road", "Garage", "Ravi", "9876543210", "null"));
        // The text null must give zero stars instead of the NumberFormatException that
        // Float.parseFloat would throw.
        assertEquals(0f, ((RatingBar) detail.findViewById(R.id.txtRating)).getRating(), 0f);

        // android.R.id.home is the action bar's up button; the handler must report it handled and
        // finish.
        assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(detail.isFinishing());

        // Creation itself must fail when the intent has no latLngBean extra, instead of showing a
        // screen with empty fields.
        assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(DetailActivity.class).setup());
    }

    private static DetailActivity start(LatLngBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("latLngBean", bean);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
