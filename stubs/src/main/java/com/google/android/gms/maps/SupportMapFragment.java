/*
 * Stand-in for Google Maps' SupportMapFragment: shows a plain coloured view in place of map
 * tiles; dragging it pans the GoogleMap's camera and tapping it clicks the map.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the real fragment, this one draws no map: touches reach the GoogleMap only as onDrag,
 * once the press has moved over 16 pixels (x plus y) from where it began, or else as onTap on
 * release.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
                // the map has drawn its first frame: its camera is idle
                mMap.settle();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xCF, 0xE3, 0xC8));
        view.setOnTouchListener(new View.OnTouchListener() {
            private float mDownX, mDownY, mLastX, mLastY;
            private boolean mDragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = mLastX = event.getX();
                        mDownY = mLastY = event.getY();
                        mDragged = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                        mDragged |= Math.abs(event.getX() - mDownX) + Math.abs(event.getY() - mDownY) > 16;
                        if (mDragged) {
                            mMap.onDrag(event.getX() - mLastX, event.getY() - mLastY, up);
                        } else if (up) {
                            mMap.onTap(event.getX(), event.getY());
                        }
                        mLastX = event.getX();
                        mLastY = event.getY();
                        return true;
                    default:
                        return false;
                }
            }
        });
        mMap.setView(view);
        return view;
    }
}
