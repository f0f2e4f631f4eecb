/* Empty: built into the native libraries that GLog loads (stlport_shared, altelor, marsxlogC), which this build does not have. */
