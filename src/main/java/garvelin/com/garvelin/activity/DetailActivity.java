/*
 * Shows one location's address, category, contact person, mobile number and rating, read from a
 * LatLngBean passed as the serializable extra latLngBean. onCreate binds the views, stops at once
 * when the extra is absent, then fills each view from the bean. The action bar's up button goes
 * back, like the system Back key.
 */
package garvelin.com.garvelin.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.RatingBar;
import android.widget.TextView;

import garvelin.com.garvelin.R;
import garvelin.com.garvelin.model.LatLngBean;

public class DetailActivity extends AppCompatActivity {

    private TextView txtAddress, txtCategory, txtContactPerson, txtMobileNo;
    private RatingBar txtRating;
    LatLngBean latLngBean;
    float rating;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        getSupportActionBar().setTitle("Location Detail");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        txtAddress = findViewById(R.id.txtAddress);
        txtCategory = findViewById(R.id.txtCategory);
        txtContactPerson = findViewById(R.id.txtContactPerson);
        txtMobileNo = findViewById(R.id.txtMobileNo);
        txtRating = findViewById(R.id.txtRating);
        // Without the extra there is no bean to show, so the screen throws here instead of failing
        // later on a null bean.
        if (!getIntent().hasExtra("latLngBean")) {
            throw new IllegalArgumentException(
                    "Activity cannot find  extras latLngBean");
        }
        latLngBean = (LatLngBean) getIntent().getSerializableExtra("latLngBean");
        txtAddress.setText(latLngBean.getAddress());
        txtCategory.setText(latLngBean.getCategory());
        txtContactPerson.setText(latLngBean.getContactPerson());
        txtMobileNo.setText(latLngBean.getMobileNo());
        // The rating arrives as text: the literal "null", in any letter case, means no rating and
        // shows 0 stars, while e.g. "3.5" parses to 3.5 stars.
        if("null".equalsIgnoreCase(latLngBean.getRating()))
            rating=0.0f;
        else
            rating = Float.parseFloat(latLngBean.getRating());

        txtRating.setRating(rating);
    }


    /**
     * Handles the up arrow enabled in onCreate by going back, and leaves every other menu item to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
