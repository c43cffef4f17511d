package net.fennoren.app.metavera.Responses;

/* Common base class of the response entities */
public class Response {


    /**
     * Public no-argument constructor lets subclasses be built without arguments.
     */
    public Response(){
    }

}
