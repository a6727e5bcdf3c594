/*
 * Accumulates a point path sent in overlapping chunks, each tagged with its start index and a
 * session id. A new session id discards the buffer and keeps only a chunk that starts at 0. Within
 * a session, a chunk is taken only if it spans the current last index, and the chunk's copy of
 * that point replaces the stored one.
 */
package com.dorrinia.android.robohome.devicestate;

import com.dorrinia.android.slamwarelite.PointF;

import java.util.ArrayList;
import java.util.List;

public final class PointBuffer {

    private List<PointF> points = new ArrayList<>();
    private int lastIndex = 0, sessionId = 0;

    public synchronized void update(List<PointF> newPoints, int startIndex, int newSessionId) {
        if (sessionId != newSessionId) {
            points.clear();
            lastIndex = 0;

            sessionId = newSessionId;

            if (startIndex == 0 && newPoints.size() > 0) {
                points.addAll(newPoints);
                lastIndex = points.size() - 1;
            }

            return;
        }

        // 新数据与已有末尾点重叠时，从重叠点开始追加
        if (startIndex <= lastIndex && lastIndex < newPoints.size() + startIndex) {
            List<PointF> curTail = newPoints.subList(lastIndex - startIndex, newPoints.size());

            if (points.size() == 0) {
                points.addAll(curTail);
            } else {
                points.remove(points.size() - 1);
                points.addAll(curTail);
            }

            lastIndex = points.size() - 1;
        }
    }

    public List<PointF> getPoints() {
        return points;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public synchronized void clear() {
        points.clear();
        sessionId = 0;
        lastIndex = 0;
    }

    public int getSessionId() {
        return sessionId;
    }
}
