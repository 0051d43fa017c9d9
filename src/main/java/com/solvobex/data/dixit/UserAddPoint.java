/*
 * Points one player, identified by userId, gains in a round.
 */
package com.solvobex.data.dixit;

public class UserAddPoint {

    public int addPoint;
    public int userId;

}
