/*
 * Collects a search radius and a blood group, then opens the nearby donor map with both. A fluid
 * slider updates the radius from 1 to 20 km, and eight blood group buttons share one click handler
 * with the search button. Tapping a group button moves the highlight to it through setFocus and
 * stores its label. Search refuses to start while no group has been chosen, and otherwise passes
 * "distance" and "bloodGroup" as string extras.
 */
package zalvevan.bloodcells.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.ramotion.fluidslider.FluidSlider;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Activities.NearByDonorMaps;
import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.R;

import kotlin.Unit;

public class NearbyDonorFragment extends Fragment implements View.OnClickListener{
    private View rootView;
    private TextView searchNearbyBloodDonor;

    private TextView btn_unfocus;
    /**
     * The array order (O+, O−, A+, A−, B+, B−, AB+, AB−) must match the index each case in onClick
     * passes to setFocus.
     */
    private TextView btn[] = new TextView[8];
    private String radius;
    /**
     * An empty string means no group has been chosen yet; the search check depends on this
     * starting value.
     */
    private String bloodGroup = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nearby_donor,container,false);

        //Search nearby donor
        searchNearbyBloodDonor = rootView.findViewById(R.id.searchNearbyBloodDonor);
        searchNearbyBloodDonor.setOnClickListener(this);

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar_nearby_donor);
        AnimationDrawable animationDrawable = (AnimationDrawable) appBarLayout.getBackground();
        animationDrawable.setEnterFadeDuration(Config.ANIM_ENTER_FADE_DURATION);
        animationDrawable.setExitFadeDuration(Config.ANIM_EXIT_FADE_DURATION);
        animationDrawable.start();

        //FLUID SLIDER
        final int min = 1;
        final int max = 20;
        final int valueRange = max - min;

        final FluidSlider slider = rootView.findViewById(R.id.fluidSlider);
        // Slider runs from max at the start to min at the end
        slider.setPositionListener(pos -> {
            // Position 0 gives 20 and position 1 gives 1; at 0.7, 20 − 19 × 0.7 = 6.7, which
            // truncates to 6.
            final String value = String.valueOf((int) (max - (valueRange * pos)));
            slider.setBubbleText(value);
            radius = value;
            return Unit.INSTANCE;
        });

        slider.setColorBar(Color.parseColor("#ff4b2b"));
        slider.setPosition(0.7f);
        slider.setStartText(String.valueOf(max) + "km");
        slider.setEndText(String.valueOf(min) + "km");

        btn[0] = rootView.findViewById(R.id.btnBloodOP);
        btn[1] = rootView.findViewById(R.id.btnBloodON);
        btn[2] = rootView.findViewById(R.id.btnBloodAP);
        btn[3] = rootView.findViewById(R.id.btnBloodAN);
        btn[4] = rootView.findViewById(R.id.btnBloodBP);
        btn[5] = rootView.findViewById(R.id.btnBloodBN);
        btn[6] = rootView.findViewById(R.id.btnBloodABP);
        btn[7] = rootView.findViewById(R.id.btnBloodABN);

        // All eight buttons start with the unfocused background, so no group looks selected before
        // the first tap.
        for(TextView temp: btn) {
            temp.setBackground(getResources().getDrawable(R.drawable.button_unfocus_bg_selection));
            temp.setOnClickListener(this);
        }

        // Starting with btn[0] gives setFocus a non-null previous button on the first tap;
        // resetting btn[0] at that point only reapplies the style it already has.
        btn_unfocus = btn[0];


        return  rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.searchNearbyBloodDonor:
                // The search is blocked with an error toast until some group button has set
                // bloodGroup.
                if(bloodGroup.equals("")){
                    Toasty.error(getActivity(), getString(R.string.sb_search_blood), Toasty.LENGTH_SHORT, true).show();
                } else {
                    Intent intent = new Intent(getContext(), NearByDonorMaps.class);
                    intent.putExtra("distance", radius);
                    // The group goes out as its label text, for example "AB-".
                    intent.putExtra("bloodGroup", bloodGroup);
                    startActivity(intent);
                }
                break;

            case R.id.btnBloodOP:
                // Every group case has the same shape: move the highlight to its own button, then
                // store its label.
                setFocus(btn_unfocus,btn[0]);
                bloodGroup = "O+";
                break;
            case R.id.btnBloodON:
                setFocus(btn_unfocus,btn[1]);
                bloodGroup = "O-";
                break;
            case R.id.btnBloodAP:
                setFocus(btn_unfocus,btn[2]);
                bloodGroup = "A+";
                break;
            case R.id.btnBloodAN:
                setFocus(btn_unfocus,btn[3]);
                bloodGroup = "A-";
                break;
            case R.id.btnBloodBP:
                setFocus(btn_unfocus,btn[4]);
                bloodGroup = "B+";
                break;
            case R.id.btnBloodBN:
                setFocus(btn_unfocus,btn[5]);
                bloodGroup = "B-";
                break;
            case R.id.btnBloodABP:
                setFocus(btn_unfocus,btn[6]);
                bloodGroup = "AB+";
                break;
            case R.id.btnBloodABN:
                setFocus(btn_unfocus,btn[7]);
                bloodGroup = "AB-";
                break;
            default:
                break;
        }
    }

    /**
     * The previous button is restored before the selected one is styled, so if both are the same
     * button (a repeated tap) it ends up highlighted. The selected button is then remembered for
     * the next call.
     */
    private void setFocus(TextView previous, TextView selected){
        previous.setTextColor(Color.WHITE);
        previous.setBackground(getResources().getDrawable(R.drawable.button_unfocus_bg_selection));

        selected.setTextColor(Color.WHITE);
        selected.setBackground(getResources().getDrawable(R.drawable.bg_selection_button_back));

        btn_unfocus = selected;
    }
}
