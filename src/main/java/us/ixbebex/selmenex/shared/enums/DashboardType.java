/*
 * Names of the dashboard variants; with the default toString they print exactly as written,
 * underscores included.
 */
package us.ixbebex.selmenex.shared.enums;

public enum DashboardType {
    selmenex,
    birddoggr,
    kbfl,
    stop_and_frisk_watch,
    y_stop,
    nimc,
    aclu_mi,
    mobile_justice_1,
    mobile_justice_california,
    mobile_justice_2,
    mobile_justice_texas,
    latino_justice_voto,
    parent_patrol,
    faciesbook_fr
}
