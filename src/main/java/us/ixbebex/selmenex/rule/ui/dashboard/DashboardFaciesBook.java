/*
 * A dashboard whose action area is one picture split into triangular hot zones. onCreateView
 * scales zones defined on a 1440-pixel-wide reference to the screen width. A touch listener on the
 * action area takes each ACTION_DOWN point, finds the first zone triangle that contains it, and
 * launches recording, the report journey, the incident map or a menuGlobal action. Menu buttons
 * get fixed captions and drawables. Clicks on ordinary views go through the base handler and then
 * to the report journey or menuGlobal.
 */
package us.ixbebex.selmenex.rule.ui.dashboard;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.ui.incident_map.IncidentMapActivity;
import us.ixbebex.selmenex.rule.ui.incident_map.IncidentMapFragment;
import us.ixbebex.selmenex.rule.ui.video.VideoAbstract;
import us.ixbebex.selmenex.shared.dependencies.ListeningStatus;

public class DashboardFaciesBook extends DashboardBase {


    /**
     * The view that receives the touch listener. Touch coordinates are relative to it, and the
     * zone triangles are matched against them.
     */
    FrameLayout actionButtons;

    /**
     * Ties each zone to a menu resource id, and determineButtonHit switches on that id. MAP
     * carries menu_rights, which sends it to the incident-map branch. TEST's id matches no case,
     * so it falls to menuGlobal.
     */
    protected enum CustomButton {
        MAP(R.id.menu_rights),
        REPORT(R.id.menu_report),
        RECORD(R.id.menu_record),
        TEST(R.id.menu_test);

        private final int menu_res_id;

        private CustomButton(int menu_res_id) {
            this.menu_res_id = menu_res_id;
        }

        public int getMenuResId() {
            return menu_res_id;
        }
    }

    /**
     * One triangle of a zone. Its vertices are scaled once, when it is built, and never change.
     */
    protected class CustomButtonCoord {
        final CustomButton customButton;
        final Point vertex0;
        final Point vertex1;
        final Point vertex2;

        public CustomButtonCoord(CustomButton customButton, Point p0, Point p1, Point p2, double scale) {
            this.customButton = customButton;

            // Each coordinate is multiplied by the width-based scale and truncated. At 1080 px
            // wide the scale is 0.75, so (1011,0) becomes (758,0). y uses the same factor, so each
            // zone keeps its reference shape.
            vertex0 = new Point((int) (p0.x * scale), (int) (p0.y * scale));
            vertex1 = new Point((int) (p1.x * scale), (int) (p1.y * scale));
            vertex2 = new Point((int) (p2.x * scale), (int) (p2.y * scale));
       }

        // Barycentric sign test: true when p lies inside or on the triangle
        protected boolean ptInTriangle(Point p) {

            int dX = p.x - vertex2.x;
            int dY = p.y - vertex2.y;
            int dX21 = vertex2.x - vertex1.x;
            int dY12 = vertex1.y - vertex2.y;
            // D is the signed area determinant of the triangle, and s and t are unnormalised
            // barycentric weights of vertex0 and vertex1. For v0=(0,0), v1=(0,442), v2=(460,790)
            // and p=(100,300): D=-203320, s=-100120, t=-59000. Both weights have D's sign and
            // s+t=-159120 is not beyond D, so p is inside. For a flat triangle D is 0, and only
            // points with s=t=0 match.
            int D = (vertex0.x - vertex2.x) * dY12 + (vertex0.y - vertex2.y) * dX21;
            int s = dY12*dX + dX21*dY;
            int t = (vertex2.y - vertex0.y)*dX + (vertex0.x - vertex2.x)*dY;
            if (D<0) return s<=0 && t<=0 && s+t>=D;
            return s>=0 && t>=0 && s+t<=D;
        }
    }

    protected ListeningStatus listeningStatus;
    protected ArrayList<CustomButtonCoord> customButtonCoords = new ArrayList<>();

    {
        listeningStatus = SelmenexRuleDependencyInjector.getInstance().getListeningStatus();
    }

    public static DashboardFaciesBook newInstance() {
        DashboardFaciesBook fragment = new DashboardFaciesBook();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DashboardFaciesBook() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.dashboard_faciesbook, container, false);

        actionButtons = parent.findViewById(R.id.action_buttons);
        Resources resources = container.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = metrics.widthPixels;
        // Button areas are defined on a 1440 pixel wide reference image
        double scale = width / 1440.0;
        setupCustomPoints(scale);

        actionButtons.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch of a gesture is tested. Returning false leaves the event
                // unconsumed, so the view's normal touch handling still runs.
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    Point point = new Point((int) event.getX(), (int) event.getY());
                    determineButtonHit(point);
                }
                return false;
            }
        });



        return parent;
    }


    @Override
    protected void setupMenuButtons() {
        // This overload also takes a drawable, which gives each menu button its icon. The captions
        // are fixed strings, not resources.
        setupMenuButton(
                R.id.menu_rights,
                "ALERTES",
                "", R.drawable.faciesbook_whistle_button);
        setupMenuButton(
                R.id.menu_alerts,
                "VOS DROITS",
                "", R.drawable.faciesbook_book_button);
        setupMenuButton(
                R.id.menu_help,
                "AIDE",
                "", R.drawable.faciesbook_question_mark_button);
        setupMenuButton(
                R.id.menu_settings,
                "RÉGLAGES",
                "" , R.drawable.faciesbook_gear_button);
    }

    @Override
    protected void setupActionButtons() {
        // Work is done in the setupCustomPoints method
    }


    @Override
    public boolean clickHandler(View view) {

        if(!super.clickHandler(view)) {

            // Here only the report id is handled. Everything else not taken by the base goes to
            // menuGlobal, and the method returns true either way.
            if (view.getId() == R.id.menu_report) {
                Intent intent = Bystander.newJourneyIntent(0, getContext());
                getActivity().startActivityForResult(intent, RequestEnum.RETURNED_FROM_SURVEY.ordinal());
            } else {
                menuGlobal.menuAction(view.getId(), getActivity());
            }
        }

        return true;
    }

    /**
     * Zones may be built from several triangles: REPORT from two and RECORD from three. Their
     * union covers the region. List order matters, because determineButtonHit stops at the first
     * triangle that matches. A point on a shared edge goes to the earlier entry, so MAP wins its
     * borders.
     */
    protected void setupCustomPoints(double scale) {

        customButtonCoords.add(new CustomButtonCoord(CustomButton.MAP,
                new Point(0,478), new Point(0,1536),new Point(1440,1530), scale));
        customButtonCoords.add(new CustomButtonCoord(CustomButton.TEST,
                new Point(1440,754), new Point(1084,1240),new Point(1438,1560), scale));
        customButtonCoords.add(new CustomButtonCoord(CustomButton.REPORT,
                new Point(0,0), new Point(460,790), new Point(1011,0), scale));
        customButtonCoords.add(new CustomButtonCoord(CustomButton.REPORT,
                new Point(0,0), new Point(0,442),new Point(460,790), scale));
        customButtonCoords.add(new CustomButtonCoord(CustomButton.RECORD,
                new Point(1047,0), new Point(487,803), new Point(1061,1239), scale));
        customButtonCoords.add(new CustomButtonCoord(CustomButton.RECORD,
                new Point(1047,0), new Point(1061,1239),new Point(1440,700), scale));
        customButtonCoords.add(new CustomButtonCoord(CustomButton.RECORD,
                new Point(1047,0), new Point(1440,700), new Point(1440,0), scale));
    }

    protected void determineButtonHit(Point touchedPoint) {
        // A touch that falls in no triangle does nothing.
        for (CustomButtonCoord customButtonCoord : customButtonCoords) {
            if (customButtonCoord.ptInTriangle(touchedPoint)) {
                switch(customButtonCoord.customButton.getMenuResId()) {
                    case R.id.menu_record: {
                        // Recording is not started directly. The launch is wrapped in a Runnable
                        // and handed to doWithRecordingPermissions, which decides when to run it.
                        VideoAbstract.doWithRecordingPermissions(getActivity(), new Runnable() {
                            public void run() {
                                Intent intent = VideoAbstract.newIntent(getActivity(), true, true);
                                getActivity().startActivityForResult(intent, RequestEnum.RETURNED_FROM_VIDEO.ordinal());
                            }


                        });
                        break;
                    }

                    case R.id.menu_report: {
                        Intent intent = Bystander.newJourneyIntent(0, getContext());
                        getActivity().startActivityForResult(intent, RequestEnum.RETURNED_FROM_SURVEY.ordinal());
                        break;
                    }
                    case R.id.menu_rights: {
                        // Opens the incident map with the fixed layout, coordinates and zoom given
                        // to newArguments. startActivity is used, so no result comes back.
                        Bundle args = IncidentMapFragment.newArguments(R.layout.fragment_incident_map, 45.44754464098796, 2.8005762398242955, 5f);
                        Intent intent = IncidentMapActivity.newIntent(args, getContext());
                        getActivity().startActivity(intent);
                        break;
                    }
                    default:

                        menuGlobal.menuAction(customButtonCoord.customButton.getMenuResId(), getActivity());
                        break;
                }
                // Stops the search after the first hit, so overlapping triangles trigger at most
                // one action per touch.
                break;
            }
        }

    }
}
