/* Stand-in for the MSA SDK's native library secsdk (a device service, not rebuilt): empty, so
   that MiitHelper's System.loadLibrary("secsdk") finds it. */
int secsdk_stub_version(void) { return 1; }
