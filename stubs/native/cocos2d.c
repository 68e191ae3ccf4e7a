/* Stand-in for libcocos2d.so, the cocos2d-x engine.
 * It only loads: MainActivity's static block asks for it by name. */
int cocos2d_stand_in_loaded = 1;
