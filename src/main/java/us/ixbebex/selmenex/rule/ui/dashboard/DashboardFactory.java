/*
 * Chooses the dashboard fragment for a DashboardType, creating a new instance on each call.
 * Several types share DashboardMobileJustice. Any type not listed falls back to DashboardDefault,
 * and so does null, since every test uses == and none of them throws.
 */
package us.ixbebex.selmenex.rule.ui.dashboard;

import us.ixbebex.selmenex.shared.enums.DashboardType;

public class DashboardFactory {

    public static DashboardBase getDashboard(DashboardType dashboardType) {
        DashboardBase dashboard;
        if (dashboardType == DashboardType.mobile_justice_1) {
            dashboard = DashboardDefault.newInstance();
        } else if (dashboardType == DashboardType.mobile_justice_2
                || dashboardType == DashboardType.mobile_justice_california
                || dashboardType == DashboardType.selmenex) {
            dashboard = DashboardMobileJustice.newInstance();
        } else if (dashboardType == DashboardType.mobile_justice_texas) {
            dashboard = DashboardTexas.newInstance();
        } else if (dashboardType == DashboardType.y_stop) {
            dashboard = DashboardYStop.newInstance();
        } else if (dashboardType == DashboardType.faciesbook_fr) {
            dashboard = DashboardFaciesBook.newInstance();
        } else if (dashboardType == DashboardType.kbfl) {
            dashboard = DashboardKbfl.newInstance();
        } else if (dashboardType == DashboardType.latino_justice_voto) {
            dashboard = DashboardLatinoJustice.newInstance();

        } else if (dashboardType == DashboardType.birddoggr) {
            dashboard = DashboardBirddoggr.newInstance();

        } else if (dashboardType == DashboardType.parent_patrol) {
            dashboard = DashboardParentPatrol.newInstance();

        } else {
            // mobile_justice_1 and this fallback both give the same class.
            dashboard = DashboardDefault.newInstance();
        }
        return dashboard;

    }
}
