/* Stand-in for libacs.so, the app services' native side (the game's C++ bridge to com.privotec.mobile.acs).
 * It only loads: MainActivity's static block asks for it by name. */
int acs_stand_in_loaded = 1;
