/* Stand-in for libbox2d.so, the Box2D physics engine of cocos2d-x.
 * It only loads: MainActivity's static block asks for it by name. */
int box2d_stand_in_loaded = 1;
