/*
 * Lets the user pick a search radius between 1 and 20 km on a fluid slider, then opens the nearby
 * blood bank map with that radius. The slider's position listener keeps the radius field in step
 * with the bubble text, and the search button hands that field to the map as the "distance" extra.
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

import zalvevan.bloodcells.Activities.NearbyBloodBanksMap;
import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.R;

import kotlin.Unit;

public class NearbyBloodBanks extends Fragment {
    private View rootView;
    private TextView searchNearbyBloodBank;
    private String radius;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView =  inflater.inflate(R.layout.activity_nearby_blood_banks, container, false);

        searchNearbyBloodBank = rootView.findViewById(R.id.searchNearbyBloodBank);

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar_nearby_bank);
        // The cast requires the app bar background to be an AnimationDrawable, or it throws
        // ClassCastException.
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
            // Position 0 gives 20 and position 1 gives 1; at 0.7, 20 − 19 × 0.7 = 6.7, which the
            // int cast truncates to 6.
            final String value = String.valueOf((int) (max - (valueRange * pos)));
            slider.setBubbleText(value);
            // radius is only ever set here, so it holds whatever value the listener last produced.
            radius = value;
            return Unit.INSTANCE;
        });


        slider.setColorBar(Color.parseColor("#ff4b2b"));
        slider.setPosition(0.7f);
        slider.setStartText(String.valueOf(max) + "km");
        slider.setEndText(String.valueOf(min) + "km");

        searchNearbyBloodBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NearbyBloodBanksMap.class);
                // The radius travels as a String holding whole kilometres, not as an int.
                intent.putExtra("distance", radius);
                startActivity(intent);
            }
        });

        return rootView;
    }


}
