/*
 * Stand-in for the sonic Wi-Fi setup library's native part (libvoiceRecog), which no registry
 * serves. It only exists so that System.loadLibrary("voiceRecog") in AddSonicConfigeActivity
 * succeeds; the Java stand-ins in stubs/java/voice/encoder do the encoding and playing.
 */
int voiceRecog_loaded(void)
{
    return 1;
}
