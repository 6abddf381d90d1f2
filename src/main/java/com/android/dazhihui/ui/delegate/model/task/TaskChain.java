package com.android.dazhihui.ui.delegate.model.task;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a first task, then each step on the result of the one before, and hands the last result to
 * the subscriber. A failure ends the chain and goes to the subscriber. Nothing runs until
 * subscribe; release stops a running chain from reporting.
 */
public class TaskChain
{
  public interface Task<T>
  {
    void run(ResultListener<T> listener);
  }

  /** A step that works on the previous result and reports its own. */
  public interface Step
  {
    void run(Object input, ResultListener listener);
  }

  public interface Mapper
  {
    Object apply(Object result);
  }

  private final Task first;
  private final List<Object> steps = new ArrayList<Object>();
  private ResultListener subscriber;
  private boolean released;

  private TaskChain(Task first)
  {
    this.first = first;
  }

  public static TaskChain create(Task<?> task)
  {
    return new TaskChain(task);
  }

  public final TaskChain then(Step step)
  {
    this.steps.add(step);
    return this;
  }

  public final TaskChain map(Mapper mapper)
  {
    this.steps.add(mapper);
    return this;
  }

  @SuppressWarnings("unchecked")
  public final void subscribe(ResultListener listener)
  {
    this.subscriber = listener;
    this.first.run(new StepListener(0));
  }

  public final void release()
  {
    this.released = true;
    this.subscriber = null;
  }

  private void next(int index, Object result)
  {
    if (this.released)
      return;
    if (index >= this.steps.size())
    {
      if (this.subscriber != null)
        this.subscriber.onResult(result);
      return;
    }
    Object step = this.steps.get(index);
    if (step instanceof Mapper)
      next(index + 1, ((Mapper)step).apply(result));
    else
      ((Step)step).run(result, new StepListener(index + 1));
  }

  private final class StepListener implements ResultListener<Object>
  {
    private final int nextIndex;

    StepListener(int nextIndex)
    {
      this.nextIndex = nextIndex;
    }

    @Override
    public void onResult(Object result)
    {
      next(this.nextIndex, result);
    }

    @Override
    public void handleResponse(Request request, Response response)
    {
    }

    @Override
    public void handleTimeout(Request request)
    {
      if (!TaskChain.this.released && TaskChain.this.subscriber != null)
        TaskChain.this.subscriber.handleTimeout(request);
    }

    @Override
    public void netException(Request request, Exception exception)
    {
      if (!TaskChain.this.released && TaskChain.this.subscriber != null)
        TaskChain.this.subscriber.netException(request, exception);
    }
  }
}
