/*
 * Runs a bounded A* search on a square grid window of side 2·searchRadius+1 centred on the start,
 * using caller-supplied step directions and a walkability callback. findPath expands nodes from a
 * priority queue ordered by f and then h, and keeps track of the node closest to the goal by
 * octile distance. buildPath turns that node's parent links into world waypoints. A goal outside
 * the window or out of reach therefore still yields a partial path toward it.
 */
package game.render;

import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;

public final class PathFinder {
    private PathFinder() {
    }

    /**
     * Returns null on bad arguments, when no node other than the start ends up closest to the
     * goal, or when the first step would not move. maxNodes caps how many nodes are closed, so 0
     * or less expands nothing and gives null.
     */
    public static PathResult findPath(int startX, int startY, int goalX, int goalY,
                                      int searchRadius, int maxNodes, int[][] dirs, Walkability walkability) {
        if (dirs == null || dirs.length == 0 || walkability == null || searchRadius <= 0) {
            return null;
        }
        // A radius of 3 gives a 7×7 window of 49 cells, with the start at local (3,3), which is
        // index 3·7+3 = 24.
        int size = searchRadius * 2 + 1;
        int total = size * size;
        int[] parent = new int[total];
        float[] gScore = new float[total];
        boolean[] closed = new boolean[total];
        Arrays.fill(parent, -1);
        Arrays.fill(gScore, Float.POSITIVE_INFINITY);

        int originX = startX - searchRadius;
        int originY = startY - searchRadius;
        int startLocalX = startX - originX;
        int startLocalY = startY - originY;
        if (startLocalX < 0 || startLocalX >= size || startLocalY < 0 || startLocalY >= size) {
            return null;
        }
        int startIndex = startLocalY * size + startLocalX;
        float startHeuristic = heuristic(startX, startY, goalX, goalY);
        gScore[startIndex] = 0F;

        // Ties on f go to the node with the smaller heuristic, meaning the one nearer the goal.
        PriorityQueue<PathNode> open = new PriorityQueue<>(
                Comparator.<PathNode>comparingDouble(node -> node.fCost)
                        .thenComparingDouble(node -> node.hCost));
        open.add(new PathNode(startIndex, startHeuristic, startHeuristic));

        int expanded = 0;
        int bestIndex = startIndex;
        float bestHeuristic = startHeuristic;
        float bestG = 0F;

        while (!open.isEmpty() && expanded < maxNodes) {
            PathNode current = open.poll();
            int currentIndex = current.index;
            // A cell may be queued again when its cost improves, so stale entries are skipped here
            // rather than removed from the queue.
            if (closed[currentIndex]) {
                continue;
            }
            closed[currentIndex] = true;
            expanded++;

            int cx = currentIndex % size;
            int cy = currentIndex / size;
            int worldX = originX + cx;
            int worldY = originY + cy;

            float heuristic = heuristic(worldX, worldY, goalX, goalY);
            // The closest node so far is the one with the lowest heuristic, and ties within 0.0001
            // go to the cheaper path cost.
            if (heuristic < bestHeuristic || (Math.abs(heuristic - bestHeuristic) <= 0.0001F && gScore[currentIndex] < bestG)) {
                bestHeuristic = heuristic;
                bestG = gScore[currentIndex];
                bestIndex = currentIndex;
            }
            // Coordinates are integers, so a heuristic this small means the goal cell itself was
            // reached.
            if (heuristic <= 0.0001F) {
                bestIndex = currentIndex;
                break;
            }

            for (int[] dir : dirs) {
                // Malformed direction entries are skipped instead of failing the search.
                if (dir == null || dir.length < 2) {
                    continue;
                }
                int nextWorldX = worldX + dir[0];
                int nextWorldY = worldY + dir[1];
                int localX = nextWorldX - originX;
                int localY = nextWorldY - originY;
                if (localX < 0 || localX >= size || localY < 0 || localY >= size) {
                    continue;
                }
                int nextIndex = localY * size + localX;
                if (closed[nextIndex]) {
                    continue;
                }
                // A diagonal move is refused only when both orthogonal cells it passes between are
                // blocked, so one open side is enough to cut the corner.
                if (dir[0] != 0 && dir[1] != 0) {
                    int cornerAX = worldX + dir[0];
                    int cornerAY = worldY;
                    int cornerBX = worldX;
                    int cornerBY = worldY + dir[1];
                    boolean blockedA = !walkability.canVisit(cornerAX, cornerAY);
                    boolean blockedB = !walkability.canVisit(cornerBX, cornerBY);
                    if (blockedA && blockedB) {
                        continue;
                    }
                }
                if (!walkability.canVisit(nextWorldX, nextWorldY)) {
                    continue;
                }
                // Step cost is the Euclidean length of the direction: 1 for (1,0) and about 1.414
                // for (1,1).
                float step = (float) Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1]);
                float nextG = gScore[currentIndex] + step;
                // Only an improvement of more than 0.0001 updates a neighbour, so float noise does
                // not re-queue cells at equal cost.
                if (nextG + 0.0001F >= gScore[nextIndex]) {
                    continue;
                }
                parent[nextIndex] = currentIndex;
                gScore[nextIndex] = nextG;
                float nextHeuristic = heuristic(nextWorldX, nextWorldY, goalX, goalY);
                float nextF = nextG + nextHeuristic;
                // Queued but unexpanded nodes also count as candidates, so a node still waiting
                // when maxNodes runs out can become the path end.
                if (nextHeuristic < bestHeuristic || (Math.abs(nextHeuristic - bestHeuristic) <= 0.0001F && nextG < bestG)) {
                    bestHeuristic = nextHeuristic;
                    bestG = nextG;
                    bestIndex = nextIndex;
                }
                open.add(new PathNode(nextIndex, nextF, nextHeuristic));
            }
        }

        if (bestIndex == startIndex) {
            return null;
        }
        // Fewer than two x/y pairs means the path holds only the start.
        int[] waypoints = buildPath(parent, bestIndex, startIndex, size, originX, originY);
        if (waypoints == null || waypoints.length < 4) {
            return null;
        }
        int firstX = waypoints[2];
        int firstY = waypoints[3];
        // Integer.compare reduces the first step to -1, 0 or 1 per axis, so a direction such as
        // (2,1) is reported as (1,1).
        int dx = Integer.compare(firstX, startX);
        int dy = Integer.compare(firstY, startY);
        if (dx == 0 && dy == 0) {
            return null;
        }
        return new PathResult(dx, dy, waypoints);
    }

    @FunctionalInterface
    public interface Walkability {
        boolean canVisit(int worldX, int worldY);
    }

    // Walks the parent links back from endIndex to startIndex and returns x/y pairs ordered from start to end.
    private static int[] buildPath(int[] parent, int endIndex, int startIndex, int size, int originX, int originY) {
        // This first pass counts nodes so the array can be sized exactly. A missing parent gives
        // null, and a count above the cell total stops a cyclic parent chain.
        int count = 1;
        int index = endIndex;
        while (index != startIndex) {
            if (index < 0 || index >= parent.length) {
                return null;
            }
            index = parent[index];
            if (index < 0) {
                return null;
            }
            count++;
            if (count > parent.length) {
                return null;
            }
        }

        int[] waypoints = new int[count * 2];
        int node = endIndex;
        // The array fills from the back because the parent links lead from the end toward the
        // start.
        for (int i = count - 1; i >= 0; i--) {
            int localX = node % size;
            int localY = node / size;
            waypoints[i * 2] = originX + localX;
            waypoints[i * 2 + 1] = originY + localY;
            if (node == startIndex) {
                break;
            }
            node = parent[node];
        }
        return waypoints;
    }

    // Octile distance: diagonal steps cost sqrt(2), straight steps cost 1.
    private static float heuristic(int x1, int y1, int x2, int y2) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        // With dx 3 and dy 1 the cost is 1·1.414 + 2, about 3.41.
        int min = Math.min(dx, dy);
        return min * 1.41421356F + (Math.max(dx, dy) - min);
    }

    /**
     * Holds the first-step signs and the array from buildPath as built: alternating x and y world
     * coordinates from start to end.
     */
    public static final class PathResult {
        public final int deltaX;
        public final int deltaY;
        public final int[] waypoints;

        public PathResult(int deltaX, int deltaY, int[] waypoints) {
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            this.waypoints = waypoints;
        }
    }

    /**
     * Queue entry where fCost (path cost plus heuristic) sets the order and hCost breaks ties.
     */
    static final class PathNode {
        final int index;
        final float fCost;
        final float hCost;

        PathNode(int index, float fCost, float hCost) {
            this.index = index;
            this.fCost = fCost;
            this.hCost = hCost;
        }
    }
}
