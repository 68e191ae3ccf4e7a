/* Stand-in for libgnustl_shared.so, the GNU C++ runtime the cocos2d-x build ships.
 * It only loads: MainActivity's static block asks for it by name. */
int gnustl_shared_stand_in_loaded = 1;
