// Stand-in for Play services' maps API (com.google.android.gms.maps), whose renderer no machine
// here has: see SupportMapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
