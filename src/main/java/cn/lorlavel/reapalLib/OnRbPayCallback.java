package cn.lorlavel.reapalLib;

import fr.velrilio.rhhlface.frReapalLib.OnRbFrCallback;

/**
 * Outcome of a wallet page or of the pay keyboard; the wallet pages run in the capital pages' activity.
 */
public abstract class OnRbPayCallback extends OnRbFrCallback {
}
