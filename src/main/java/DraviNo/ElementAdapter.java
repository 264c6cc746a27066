/*
 * Wraps an ExecutableElement by passing it unchanged to HandlerAdapter's constructor.
 */
package DraviNo;

class ElementAdapter extends HandlerAdapter {

  public ElementAdapter(ExecutableElement delegate) {
    super(delegate);
  }


}
