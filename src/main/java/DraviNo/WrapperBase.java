/*
 * Adds no behavior; it only wraps the given service in a ServiceWrapper.
 */
package DraviNo;

class WrapperBase extends ServiceWrapper
{
  public WrapperBase(Service service)
  {   
    super(service);
  }
}
