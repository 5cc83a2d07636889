/*
 * Fetches donors from the search endpoint page by page, starting at page 0, and appends each page
 * to a list the adapter shows. The endless scroll listener calls back with the next page number as
 * the user nears the end, so each reply only ever adds to the list. Each query repeats the
 * intent's blood group, city and covid flag, along with the logged-in donor's phone.
 */
package zalvevan.bloodcells.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zalvevan.bloodcells.Adapters.BloodDonorAdapter;
import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.DataModels.UserDataModel;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.BackendRequest;
import zalvevan.bloodcells.Utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the active donors of a blood group in a city (extras "city", "bloodGroup",
 * "isCovidRecovered"), a page at a time; the next page loads as the list nears its end.
 */
public class SearchDonorActivity extends BaseActivity {
    private final ArrayList<UserDataModel> donors = new ArrayList<>();
    private BloodDonorAdapter adapter;
    private TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_donor);
        emptyTextView = findViewById(R.id.searchDonorEmpty);
        RecyclerView recyclerView = findViewById(R.id.searchDonorRv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BloodDonorAdapter(donors, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadPage(page);
            }
        });
        loadPage(0);
    }

    private void loadPage(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("user_blood_group", getIntent().getStringExtra("bloodGroup"));
        params.put("user_city", getIntent().getStringExtra("city"));
        // A missing extra counts as false and is sent as the text "false".
        params.put("covid_recovered", String.valueOf(getIntent().getBooleanExtra("isCovidRecovered", false)));
        params.put("page", String.valueOf(page));
        params.put("user_phone", HomeActivity.loggedInUserDataModel.getUser_phone());
        BackendRequest.post(this, Config.SEARCH_DONOR_URL, params, reply -> {
            // Remembers where the new page begins so only the inserted range is announced, and an
            // empty page inserts nothing; for example, with 10 rows held and 10 arriving, start is
            // 10 and the count is 10.
            int start = donors.size();
            donors.addAll(UserDataModel.listFromJson(reply.getJSONArray("donors")));
            adapter.notifyItemRangeInserted(start, donors.size() - start);
            // The notice shows only while no page has brought any donor.
            emptyTextView.setVisibility(donors.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }
}
