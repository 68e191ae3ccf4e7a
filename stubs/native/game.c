/* Stand-in for libgame.so, the game's own C++ code.
 * It only loads: MainActivity's static block asks for it by name. */
int game_stand_in_loaded = 1;
