<h1>Welcome</h1>
<p>Choose a table or a view on the left.</p>
