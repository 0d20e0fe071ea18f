/* Stand-in for the MSA SDK native library msaoaidsec: empty, so System.loadLibrary succeeds off-device. */
