package com.brivitra.patientengagement.education.book;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.GeneratedEducationWebServiceAPI;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationStatusUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Batches reading-status changes by element key and sends them in one request. Each key moves from
 * unsent to in-flight to saved, and each stage keeps only the latest status per key.
 */
class BookStatusQueue {

    /**
     * 5000 ms, so 5 seconds without a new status passes before a timer flush. Every queueStatus
     * call restarts this wait.
     */
    private static final long FLUSH_TIMER_LENGTH = 5000L;

    private Map<String, String> _unsentStatuses = new HashMap<>();
    private Map<String, String> _inFlightStatuses = new HashMap<>();
    private Map<String, String> _savedStatuses = new HashMap<>();
    private TimerTask _currentTask;
    private Timer _flushTimer = new Timer();
    private final EncounterContext _encounterContext;

    BookStatusQueue(EncounterContext encounterContext) {
        _encounterContext = encounterContext;
    }

    synchronized void queueStatus(final EducationStatusEnum status, final EducationElement element) {
        final String statusString = EducationStatusEnum.getStatusCode(status);
        // If this element already has a status that hasn't been sent to the server, then we want to only send the latest status
        if (_inFlightStatuses.containsKey(element.getElementKey())) { // Status is being sent to the server
            // The comparison ignores case, so status codes that differ only in letter case count
            // as the same status.
            if(!_inFlightStatuses.get(element.getElementKey()).equalsIgnoreCase(statusString)) // Status doesn't match the status being sent to the server
            {
                _unsentStatuses.put(element.getElementKey(), statusString); // Queue up new status results
            } else { // New status matches the status being sent to the server
                // This also drops an earlier unsent change for this key, which leaves the request
                // already in flight as the latest status.
                _unsentStatuses.remove(element.getElementKey()); // Don't put in the queue
            }
        } else if (_savedStatuses.containsKey(element.getElementKey())) { // Status already sent to the server
            if (!_savedStatuses.get(element.getElementKey()).equalsIgnoreCase(statusString)) { // New status doesn't match the status sent to the server
                _unsentStatuses.put(element.getElementKey(), statusString); // Queue the new status result
            } else { // New status matches the status sent to the server
                _unsentStatuses.remove(element.getElementKey()); // Don't put in the queue
            }
        } else { // New element status to be sent
            _unsentStatuses.put(element.getElementKey(), statusString); // Queue up status results
        }
        // More than 20 distinct keys, so from 21 on, sends right away instead of waiting on the
        // timer.
        if(_unsentStatuses.size() > 20) { // Too many statuses queued up to wait for the flush timer
            flushStatuses(true); // Flush the statuses
        } else {
            startTimer();
        }
    }

    void flush() {
        flushStatuses(true);
    }

    /**
     * Never retries. If a request is still in flight or the send fails, the remaining statuses
     * stay unsent.
     */
    void finalFlush() {
        flushStatuses(false);
    }

    private void startTimer() {
        // Reset the timer
        stopTimer();
        _currentTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread. It passes false so a timer flush
                // never re-arms the timer by itself.
                flushStatuses(false);
            }
        };
        _flushTimer.schedule(_currentTask, FLUSH_TIMER_LENGTH);
    }

    private void stopTimer() {
        if(_currentTask != null) {
            _currentTask.cancel();
            _currentTask = null;
        }
    }

    /**
     * Only one request is out at a time. While one is pending, only flushes asked to retry re-arm
     * the timer; others leave the statuses queued.
     */
    private synchronized void flushStatuses(final boolean tryAgainOnFailure) {
        stopTimer();
        if (!_inFlightStatuses.isEmpty()) { // Statuses are waiting on server reply
            if (tryAgainOnFailure) {
                // Restart the timer so that we retry later
                startTimer();
            }
        } else if (_unsentStatuses.isEmpty()) { // No statuses left to send
            return; // Don't set up the timer again
        } else {
            // Posts the send to the main looper, so it runs on the main thread even when the timer
            // thread calls in.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sendStatusesToServer(tryAgainOnFailure);
                }
            });
        }
    }

    private synchronized void sendStatusesToServer(final boolean tryAgainOnFailure) {
        if (_encounterContext.getEncounter() == null) {
            return;
        }
        List<EducationStatusUpdate> statusUpdateList = new ArrayList<>();
        for (Map.Entry<String, String> entry : _unsentStatuses.entrySet()) {
            statusUpdateList.add(new EducationStatusUpdate(entry.getKey(), entry.getValue()));
            _inFlightStatuses.put(entry.getKey(), entry.getValue()); // Statuses that are waiting for a reply
        }
        _unsentStatuses.clear(); // They're all being sent off
        IWebService<Void> webService = GeneratedEducationWebServiceAPI.getApi().updateEducationStatuses(statusUpdateList, _encounterContext,
                _encounterContext.getEncounter().getIdentifier(), _encounterContext.getEncounter().getUniversalIdentifier());
        webService.setCompleteListener(new OnWebServiceCompleteListener<Void>() {
            @Override
            public void onWebServiceComplete(Void result) {
                synchronized (BookStatusQueue.this) {
                    // On success everything in flight counts as saved, so queueing the same status
                    // again later sends nothing.
                    for (Map.Entry<String, String> entry : _inFlightStatuses.entrySet()) {
                        _savedStatuses.put(entry.getKey(), entry.getValue());
                    }
                    _inFlightStatuses.clear();
                }
            }
        });
        webService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                synchronized (BookStatusQueue.this) {
                    for (Map.Entry<String, String> entry : _inFlightStatuses.entrySet()) {
                        // A status queued while the request was out is newer, so it wins over the one
                        // that failed.
                        if (!_unsentStatuses.containsKey(entry.getKey())) {
                            _unsentStatuses.put(entry.getKey(), entry.getValue());
                        }
                    }
                    _inFlightStatuses.clear();
                    if(tryAgainOnFailure) {
                        // Timer-driven flushes don't retry, so we don't get in an end-less loop of retries.
                        startTimer();
                    }
                }
            }
        });
        webService.run();
    }

}
