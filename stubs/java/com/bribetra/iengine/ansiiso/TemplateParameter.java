// Stand-in for the parameter ids of the Bribetra iEngine ANSI/ISO fingerprint engine (com.bribetra.iengine.ansiiso,
// a native library not available here); only the parameter the app sets. See AnsiIso.
package com.bribetra.iengine.ansiiso;

public enum TemplateParameter {
    /** Finger position of the template's finger views (ISO 19794-2 code, AnsiIso.FingerPosition ordinal). */
    PARAM_FINGER_POSITION
}
